/*
 * Keeps a fixed catalog of 24 Smart Action definitions. Each one is built by the private item
 * helper from a bilingual title, description and benefit, plus a capability, risk, output policy,
 * supported document families, filename suffix, icon and rank boost. The object's properties are
 * initialized in the order they are written: first the family sets, then the list all, then the
 * byId index, so each step can use the ones before it. The get method reads byId, supported
 * filters all by the context's family, and availability passes a single definition and context to
 * SmartActionEligibility.evaluate, which applies any finer rules.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.ui.WebPrototypeIcon

/**
 * The complete, static Smart Actions catalog.
 *
 * This file is data-only. It contains no Android, Compose,
 * storage, AI, OCR, conversion, or file-I/O dependency. Engines and UI screens
 * can consume [get] / [supported].
 */
object SmartActionRegistry {
    /**
     * These single-family sets are the building blocks for every supportedFamilies value. They
     * must stay above all, because an object's property initializers run top to bottom, and a set
     * declared below the list would not yet be set when the list is built.
     */
    private val writer = setOf(SmartDocumentFamily.WRITER)
    /**
     * The sheet set is used alone only by CLEAN_DATA and CREATE_CHART; every other spreadsheet
     * action reaches SHEET through office or allDocs.
     */
    private val sheet = setOf(SmartDocumentFamily.SHEET)
    /**
     * The slides set is combined with writer or with writer plus pdf for several actions, and used
     * alone for OPTIMIZE_SLIDES and SPEAKER_NOTES.
     */
    private val slides = setOf(SmartDocumentFamily.SLIDES)
    /**
     * The pdf set is used alone by SEARCHABLE_PDF, FILL_FORM and SIGN, so a WRITER, SHEET or
     * SLIDES context never lists those three.
     */
    private val pdf = setOf(SmartDocumentFamily.PDF)
    /**
     * IMAGE is in neither office nor allDocs, so an image context only gets actions that name this
     * set directly: OCR (pdf + image) and CROP_IMAGE.
     */
    private val image = setOf(SmartDocumentFamily.IMAGE)
    /**
     * The plus operator on sets forms a union without duplicates, so office is {WRITER, SHEET,
     * SLIDES}. Adding writer again, as in office + writer, would leave it unchanged.
     */
    private val office = writer + sheet + slides
    /**
     * allDocs is office plus PDF, which is four families. IMAGE is left out on purpose, so SUMMARY
     * and CHAT_DOCUMENT are not offered for images.
     */
    private val allDocs = office + pdf

    /**
     * The order of this list is the order that supported returns, with no sorting applied here;
     * rankBoost (4 to 45 in this list) is only stored on each definition. Each call passes suffix
     * by name but in its own position, so the positional icon that follows still binds correctly.
     * Reordering item's parameters would therefore break these calls. Each SmartActionId appears
     * once in this list.
     */
    val all: List<SmartActionDefinition> = listOf(
        // 1. Reading and understanding
        item(
            SmartActionId.READ_ALOUD, SmartCategory.READING,
            SmartCopy("Read aloud", "Đọc thành tiếng"),
            SmartCopy("Listen paragraph by paragraph with synchronized highlighting.", "Nghe theo từng đoạn với phần đang đọc được tô sáng đồng bộ."),
            SmartCopy("Follow long documents hands-free without changing the file.", "Theo dõi tài liệu dài mà không cần cầm máy và không thay đổi tệp."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.SESSION,
            writer, suffix = "", WebPrototypeIcon.VOLUME, rankBoost = 4
        ),
        item(
            SmartActionId.TRANSLATE, SmartCategory.AI_CONTENT,
            SmartCopy("Translate", "Dịch tài liệu"),
            SmartCopy("Translate the entire document while preserving structure and formatting.", "Dịch toàn bộ tài liệu nhưng vẫn giữ cấu trúc và định dạng."),
            SmartCopy("Create a new translated copy to review, save as or share.", "Tạo bản dịch mới để xem lại, lưu thành tệp khác hoặc chia sẻ."),
            SmartCapability.HYBRID, SmartRisk.REVIEW, SmartOutputPolicy.NEW_FILE,
            office, suffix = "_translated", WebPrototypeIcon.TRANSLATE,
            rankBoost = 24
        ),
        item(
            SmartActionId.SUMMARY, SmartCategory.AI_CONTENT,
            SmartCopy("Summarize", "Tóm tắt"),
            SmartCopy("Create an executive summary with key points and actions.", "Tạo bản tóm tắt điều hành gồm ý chính và việc cần làm."),
            SmartCopy("Read the summary here, copy it, or keep an editable DOCX version.", "Đọc bản tóm tắt ngay tại đây, sao chép hoặc lưu thành bản DOCX có thể chỉnh sửa."),
            SmartCapability.CLOUD, SmartRisk.LOW, SmartOutputPolicy.REPORT,
            allDocs, suffix = "_summary", WebPrototypeIcon.SUMMARY,
            rankBoost = 18
        ),
        item(
            SmartActionId.CHAT_DOCUMENT, SmartCategory.AI_CONTENT,
            SmartCopy("Chat with document", "Trò chuyện với tài liệu"),
            SmartCopy("Ask follow-up questions grounded in the content of this document.", "Đặt câu hỏi tiếp theo dựa trên nội dung của tài liệu này."),
            SmartCopy("Keep the document open while AI Office answers with relevant source context.", "Giữ tài liệu đang mở trong khi AI Office trả lời kèm ngữ cảnh nguồn liên quan."),
            SmartCapability.CLOUD, SmartRisk.LOW, SmartOutputPolicy.SESSION,
            allDocs, suffix = "", WebPrototypeIcon.SPARK,
            rankBoost = 12
        ),
        item(
            SmartActionId.OUTLINE, SmartCategory.AI_CONTENT,
            SmartCopy("Build outline", "Tạo dàn ý"),
            SmartCopy("Detect sections and create a clean document outline.", "Nhận diện các phần và tạo dàn ý tài liệu rõ ràng."),
            SmartCopy("Add an editable outline directly to the current document.", "Chèn dàn ý có thể chỉnh sửa ngay vào tài liệu hiện tại."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.IN_PLACE_OPTIONAL,
            writer + slides, suffix = "_outline", WebPrototypeIcon.SUMMARY,
            rankBoost = 16
        ),
        item(
            SmartActionId.PROOFREAD, SmartCategory.AI_CONTENT,
            SmartCopy("Check spelling", "Kiểm tra chính tả"),
            SmartCopy("Find misspelled words and review each suggestion directly on the document.", "Tìm từ sai chính tả và duyệt từng gợi ý trực tiếp trên tài liệu."),
            SmartCopy("Review every detected issue before keeping the corrected document.", "Xem lại từng lỗi được phát hiện trước khi lưu tài liệu đã sửa."),
            SmartCapability.CLOUD, SmartRisk.REVIEW, SmartOutputPolicy.COPY,
            writer + slides, suffix = "_spellchecked", WebPrototypeIcon.PROOF,
            rankBoost = 22
        ),
        item(
            SmartActionId.EXPORT_PDF, SmartCategory.CONVERT_EXPORT,
            SmartCopy("Export PDF", "Xuất PDF"),
            SmartCopy("Create a reliable PDF using the native document engine.", "Tạo PDF ổn định bằng engine tài liệu gốc."),
            SmartCopy("Share a fixed-layout copy on any device.", "Chia sẻ bản cố định bố cục trên mọi thiết bị."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.NEW_FILE,
            office, suffix = "", WebPrototypeIcon.FILE,
            rankBoost = 8
        ),

        // 2. Scan and extract
        item(
            SmartActionId.OCR, SmartCategory.SCAN_EXTRACT,
            SmartCopy("Recognize text", "Nhận dạng văn bản"),
            SmartCopy("Extract editable text from scans and images.", "Trích xuất văn bản có thể chỉnh sửa từ bản quét và ảnh."),
            SmartCopy("Turn scans into searchable, reusable content.", "Biến bản quét thành nội dung có thể tìm kiếm và tái sử dụng."),
            SmartCapability.LOCAL, SmartRisk.REVIEW, SmartOutputPolicy.NEW_FILE,
            pdf + image, suffix = "_ocr", WebPrototypeIcon.SCAN,
            rankBoost = 35
        ),
        item(
            SmartActionId.EXTRACT_TABLES, SmartCategory.SCAN_EXTRACT,
            SmartCopy("Extract tables", "Trích xuất bảng"),
            SmartCopy("Read native table structures and export editable spreadsheet data.", "Đọc cấu trúc bảng gốc và xuất dữ liệu bảng tính có thể chỉnh sửa."),
            SmartCopy("Avoid manual table re-entry.", "Tránh phải nhập lại bảng thủ công."),
            SmartCapability.LOCAL, SmartRisk.REVIEW, SmartOutputPolicy.NEW_FILE,
            writer + slides + pdf, suffix = "_tables", WebPrototypeIcon.TABLE,
            rankBoost = 38
        ),
        item(
            SmartActionId.SEARCHABLE_PDF, SmartCategory.SCAN_EXTRACT,
            SmartCopy("Make searchable PDF", "Tạo PDF có thể tìm kiếm"),
            SmartCopy("Add a searchable text layer to scanned PDF pages.", "Thêm lớp văn bản có thể tìm kiếm vào PDF bản quét."),
            SmartCopy("Keep the original look while enabling search and copy.", "Giữ nguyên hình thức đồng thời cho phép tìm và sao chép."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.NEW_FILE,
            pdf, suffix = "_searchable", WebPrototypeIcon.SCAN,
            rankBoost = 45
        ),

        // 3. PDF and form work
        item(
            SmartActionId.COMPRESS, SmartCategory.PDF_FORMS,
            SmartCopy("Compress", "Nén tài liệu"),
            SmartCopy("Repack the Office package without changing document content.", "Đóng gói lại tệp Office mà không thay đổi nội dung tài liệu."),
            SmartCopy("Creates an output only when a measurable size reduction is achieved.", "Chỉ tạo đầu ra khi giảm được dung lượng có thể đo lường."),
            SmartCapability.LOCAL, SmartRisk.REVIEW, SmartOutputPolicy.NEW_FILE,
            office, suffix = "_compressed", WebPrototypeIcon.COMPRESS,
            rankBoost = 28
        ),
        item(
            SmartActionId.FILL_FORM, SmartCategory.PDF_FORMS,
            SmartCopy("Fill form", "Điền biểu mẫu"),
            SmartCopy("Detect form fields and guide completion.", "Nhận diện trường biểu mẫu và hướng dẫn hoàn thành."),
            SmartCopy("Complete forms without printing.", "Hoàn thành biểu mẫu mà không cần in."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.COPY,
            pdf, suffix = "_filled", WebPrototypeIcon.FORM,
            rankBoost = 8
        ),
        item(
            SmartActionId.SIGN, SmartCategory.PDF_FORMS,
            SmartCopy("Sign document", "Ký tài liệu"),
            SmartCopy("Add a signature and signing details to a copy.", "Thêm chữ ký và thông tin ký vào một bản sao."),
            SmartCopy("Finish approval workflows on mobile.", "Hoàn tất quy trình phê duyệt trên di động."),
            SmartCapability.LOCAL, SmartRisk.SENSITIVE, SmartOutputPolicy.COPY,
            pdf, suffix = "_signed", WebPrototypeIcon.SIGN,
            rankBoost = 10
        ),

        // 4. Security, sharing and accessibility
        item(
            SmartActionId.PROTECT, SmartCategory.SECURITY_SHARE,
            SmartCopy("Protect with password", "Đặt mật khẩu"),
            SmartCopy("Encrypt Office files with Office-compatible protection.", "Mã hóa tệp Office bằng cơ chế bảo vệ tương thích Office."),
            SmartCopy("Control who can open the shared document.", "Kiểm soát người có thể mở tài liệu được chia sẻ."),
            SmartCapability.LOCAL, SmartRisk.SENSITIVE, SmartOutputPolicy.COPY,
            office, suffix = "_protected", WebPrototypeIcon.LOCK,
            rankBoost = 8
        ),
        item(
            SmartActionId.SANITIZE, SmartCategory.SECURITY_SHARE,
            SmartCopy("Inspect hidden data", "Kiểm tra dữ liệu ẩn"),
            SmartCopy("Clear author, company, timestamps and custom document properties.", "Xóa tác giả, công ty, mốc thời gian và thuộc tính tùy chỉnh của tài liệu."),
            SmartCopy("Reports separately what is removed and what remains.", "Báo rõ nội dung nào được xóa và nội dung nào vẫn giữ lại."),
            SmartCapability.LOCAL, SmartRisk.REVIEW, SmartOutputPolicy.COPY,
            office, suffix = "_clean", WebPrototypeIcon.SHIELD,
            rankBoost = 12
        ),
        item(
            SmartActionId.ACCESSIBILITY, SmartCategory.SECURITY_SHARE,
            SmartCopy("Accessibility check", "Kiểm tra trợ năng"),
            SmartCopy("Review headings, reading order, contrast and descriptions.", "Kiểm tra tiêu đề, thứ tự đọc, độ tương phản và mô tả."),
            SmartCopy("Make content easier to use for more people.", "Giúp nhiều người sử dụng nội dung dễ dàng hơn."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.REPORT,
            office, suffix = "_accessibility", WebPrototypeIcon.ACCESS,
            rankBoost = 18
        ),
        item(
            SmartActionId.ATS, SmartCategory.AI_CONTENT,
            SmartCopy("ATS resume check", "Kiểm tra CV với ATS"),
            SmartCopy("Review resume structure, keywords and machine readability.", "Kiểm tra cấu trúc CV, từ khóa và khả năng máy đọc."),
            SmartCopy("Improve resume screening readiness.", "Tăng khả năng CV vượt qua vòng sàng lọc."),
            SmartCapability.LOCAL, SmartRisk.REVIEW, SmartOutputPolicy.REPORT,
            writer + pdf, suffix = "_ats", WebPrototypeIcon.PROOF,
            rankBoost = 22
        ),

        // 5. Conversion and compatibility
        item(
            SmartActionId.MODERNIZE, SmartCategory.CONVERT_EXPORT,
            SmartCopy("Modernize format", "Nâng cấp định dạng"),
            SmartCopy("Convert legacy Office formats to DOCX, XLSX or PPTX.", "Chuyển định dạng Office cũ sang DOCX, XLSX hoặc PPTX."),
            SmartCopy("Improve compatibility and preserve an editable copy.", "Tăng tương thích và giữ một bản có thể chỉnh sửa."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.NEW_FILE,
            office, suffix = "_modern", WebPrototypeIcon.MODERN,
            rankBoost = 12
        ),
        item(
            SmartActionId.COMPATIBILITY, SmartCategory.CONVERT_EXPORT,
            SmartCopy("Create compatible copy", "Tạo bản tương thích"),
            SmartCopy("Export to a broadly supported editable format.", "Xuất sang định dạng chỉnh sửa được hỗ trợ rộng rãi."),
            SmartCopy("Open the document reliably in other apps.", "Mở tài liệu ổn định trong các ứng dụng khác."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.NEW_FILE,
            office, suffix = "_compatible", WebPrototypeIcon.INFO,
            rankBoost = 12
        ),

        // 6. Data and presentations
        item(
            SmartActionId.CLEAN_DATA, SmartCategory.DATA_PRESENTATION,
            SmartCopy("Clean data", "Làm sạch dữ liệu"),
            SmartCopy("Find blanks, duplicates, inconsistent types and outliers.", "Tìm ô trống, trùng lặp, kiểu dữ liệu không nhất quán và ngoại lệ."),
            SmartCopy("Prepare spreadsheet data for analysis.", "Chuẩn bị dữ liệu bảng tính cho phân tích."),
            SmartCapability.LOCAL, SmartRisk.REVIEW, SmartOutputPolicy.REPORT,
            sheet, suffix = "_cleaned", WebPrototypeIcon.PROOF,
            rankBoost = 25
        ),
        item(
            SmartActionId.CREATE_CHART, SmartCategory.DATA_PRESENTATION,
            SmartCopy("Suggest chart", "Đề xuất biểu đồ"),
            SmartCopy("Recommend a chart based on the selected data shape.", "Đề xuất biểu đồ dựa trên cấu trúc dữ liệu đã chọn."),
            SmartCopy("Communicate trends without chart trial and error.", "Trình bày xu hướng mà không phải thử nhiều loại biểu đồ."),
            SmartCapability.LOCAL, SmartRisk.LOW, SmartOutputPolicy.REPORT,
            sheet, suffix = "_chart", WebPrototypeIcon.CHART,
            rankBoost = 14
        ),
        item(
            SmartActionId.OPTIMIZE_SLIDES, SmartCategory.DATA_PRESENTATION,
            SmartCopy("Optimize presentation", "Tối ưu bài trình chiếu"),
            SmartCopy("Review density, hierarchy, consistency and pacing.", "Kiểm tra mật độ, phân cấp, tính nhất quán và nhịp trình bày."),
            SmartCopy("Make the deck clearer and presentation-ready.", "Giúp bài trình chiếu rõ ràng và sẵn sàng thuyết trình."),
            SmartCapability.LOCAL, SmartRisk.REVIEW, SmartOutputPolicy.REPORT,
            slides, suffix = "_optimized", WebPrototypeIcon.COMPRESS,
            rankBoost = 26
        ),
        item(
            SmartActionId.SPEAKER_NOTES, SmartCategory.AI_CONTENT,
            SmartCopy("Generate speaker notes", "Tạo ghi chú thuyết trình"),
            SmartCopy("Draft concise notes for every slide.", "Soạn ghi chú ngắn gọn cho từng trang chiếu."),
            SmartCopy("Present confidently with less preparation.", "Thuyết trình tự tin hơn với ít thời gian chuẩn bị."),
            SmartCapability.CLOUD, SmartRisk.REVIEW, SmartOutputPolicy.COPY,
            slides, suffix = "_notes", WebPrototypeIcon.SUMMARY,
            rankBoost = 28
        ),
        item(
            SmartActionId.CROP_IMAGE, SmartCategory.DATA_PRESENTATION,
            SmartCopy("Crop and enhance", "Cắt và cải thiện ảnh"),
            SmartCopy("Auto-crop borders, rotate and improve readability.", "Tự cắt viền, xoay và cải thiện khả năng đọc."),
            SmartCopy("Prepare captured content for documents.", "Chuẩn bị nội dung chụp để đưa vào tài liệu."),
            SmartCapability.LOCAL, SmartRisk.REVIEW, SmartOutputPolicy.NEW_FILE,
            image, suffix = "_enhanced", WebPrototypeIcon.IMAGE,
            rankBoost = 10
        )
    )

    /**
     * associateBy keeps the last entry when two share a key. Because each id appears once, the map
     * has 24 entries that match all. If a duplicate id were added, get would return only the later
     * definition, while supported would still return both.
     */
    private val byId = all.associateBy { it.id }

    /**
     * item forwards its arguments by position, in the same order, to the SmartActionDefinition
     * constructor. Its parameter order must therefore track the constructor's order. Swapping the
     * three SmartCopy parameters, or capability and risk if their types ever matched, would still
     * compile but would silently put values in the wrong fields.
     */
    private fun item(
        id: SmartActionId,
        category: SmartCategory,
        title: SmartCopy,
        description: SmartCopy,
        benefit: SmartCopy,
        capability: SmartCapability,
        risk: SmartRisk,
        outputPolicy: SmartOutputPolicy,
        supportedFamilies: Set<SmartDocumentFamily>,
        suffix: String,
        icon: WebPrototypeIcon,
        rankBoost: Int,
    ): SmartActionDefinition = SmartActionDefinition(
        id, category, title, description, benefit,
        capability, risk, outputPolicy, supportedFamilies, suffix, icon, rankBoost
    )

    /**
     * Looks up the definition through byId in constant time. requireNotNull throws
     * IllegalArgumentException for an id that has no entry in all, so callers get either a
     * definition or an exception, never null.
     */
    operator fun get(id: SmartActionId): SmartActionDefinition =
        requireNotNull(byId[id])

    /**
     * A linear pass over all that keeps catalog order. For a SHEET context it yields 12 actions:
     * TRANSLATE, SUMMARY, CHAT_DOCUMENT, EXPORT_PDF, COMPRESS, PROTECT, SANITIZE, ACCESSIBILITY,
     * MODERNIZE, COMPATIBILITY, CLEAN_DATA and CREATE_CHART. A family that is in no action's set
     * gives an empty list.
     */
    fun supported(context: SmartDocumentContext): List<SmartActionDefinition> =
        all.filter { action -> context.family in action.supportedFamilies }

    /**
     * Only forwards to SmartActionEligibility.evaluate. It does not check that the definition is
     * in the catalog or that its families include the context's family, so it can also be called
     * for an action that supported would have filtered out.
     */
    fun availability(
        definition: SmartActionDefinition,
        context: SmartDocumentContext,
    ): SmartActionAvailability = SmartActionEligibility.evaluate(definition, context)
}
