/*
 * Decides, for one smart action and one document snapshot, whether the action can run and whether
 * it should be proactively suggested, and returns a reason in English and Vietnamese. evaluate
 * first rejects any document family that the action's definition does not list. It then branches
 * on the action id, comparing counts and flags from SmartDocumentContext with the thresholds held
 * as constants. Every branch ends in available or unavailable. unavailable gives a disabled,
 * unsuggested result, while available always gives an enabled result whose suggested flag is the
 * boolean passed in. Text-based actions share textAction, which first checks how many letters the
 * text sample holds.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.util.Locale
import java.util.regex.Pattern

/**
 * Holds no mutable state, so each result depends only on the arguments and, for TRANSLATE, on the
 * default locale at the time of the call.
 */
object SmartActionEligibility {
    /**
     * Letter floor shared by textAction and the TRANSLATE branch. Only characters for which
     * isLetter is true count, so digits, spaces and punctuation in the sample never help reach 24.
     */
    private const val MIN_TEXT_LETTERS = 24
    private const val MIN_READ_ALOUD_LETTERS = 40
    /**
     * The three READ_ALOUD_SUGGEST limits are alternatives: reaching any one of them is enough to
     * suggest Read Aloud once the 40-letter floor is met.
     */
    private const val MIN_READ_ALOUD_SUGGEST_LETTERS = 900
    private const val MIN_READ_ALOUD_SUGGEST_WORDS = 180
    private const val MIN_READ_ALOUD_SUGGEST_PAGES = 2
    private const val MIN_OUTLINE_ITEMS = 2
    private const val MIN_SUGGESTED_OUTLINE_ITEMS = 3
    private const val MIN_SLIDE_TEXT_LETTERS = 40
    private const val MIN_OPTIMIZE_SLIDES = 5
    private const val MIN_SPEAKER_NOTE_SLIDES = 3
    private const val MIN_SPEAKER_NOTE_LETTERS = 80
    /**
     * Compared with >=, so a detection confidence of exactly 0.65 still allows a translation
     * suggestion.
     */
    private const val MIN_LANGUAGE_CONFIDENCE = 0.65
    /**
     * 2 MiB, i.e. 2,097,152 bytes; a file of exactly this size already counts as large for
     * COMPRESS.
     */
    private val MIN_COMPRESS_BYTES = 2L * 1024L * 1024L

    fun evaluate(
        definition: SmartActionDefinition,
        context: SmartDocumentContext
    ): SmartActionAvailability {
        // This check runs before the per-action rules, so an unsupported family is reported as
        // unavailable even when the rest of the context would qualify.
        if (context.family !in definition.supportedFamilies) {
            return unavailable(
                "This tool does not support the current document type.",
                "Công cụ này không hỗ trợ loại tài liệu hiện tại."
            )
        }
        return when (definition.id) {
            SmartActionId.MODERNIZE -> if (context.isLegacyFormat) {
                available(
                    true,
                    "The source is a legacy Office format.",
                    "Tệp nguồn đang dùng định dạng Office cũ."
                )
            } else {
                unavailable(
                    "This file is already in a modern editable format.",
                    "Tệp đã ở định dạng chỉnh sửa hiện đại."
                )
            }

            // Offered and suggested for every supported family, with no condition on content.
            SmartActionId.EXPORT_PDF -> available(
                true,
                "A fixed-layout copy is useful for sharing.",
                "Bản cố định bố cục phù hợp để chia sẻ."
            )

            // textAction first applies the 24-letter floor; isLong only decides whether the action
            // is suggested once that floor is met.
            SmartActionId.SUMMARY -> textAction(
                context = context,
                enabled = context.isLong,
                insufficientEn = "There is not enough text to summarize.",
                insufficientVi = "Không có đủ nội dung để tóm tắt.",
                readyEn = "Best suited to longer documents.",
                readyVi = "Phù hợp nhất với tài liệu dài."
            )

            SmartActionId.CHAT_DOCUMENT -> textAction(
                context = context,
                enabled = context.isLong,
                insufficientEn = "There is not enough readable text to start document chat.",
                insufficientVi = "Không có đủ nội dung có thể đọc để trò chuyện với tài liệu.",
                readyEn = "Ask questions using the readable content of this document.",
                readyVi = "Đặt câu hỏi dựa trên nội dung có thể đọc của tài liệu này."
            )

            // Branch order matters: spreadsheets are excluded before the count is read. A negative
            // tableCount then falls through to the last branch, which leaves the action runnable
            // but unsuggested and asks for a table scan.
            SmartActionId.EXTRACT_TABLES -> {
                if (context.family == SmartDocumentFamily.SHEET) {
                    unavailable(
                        "This document is already a spreadsheet; no table extraction is needed.",
                        "Tài liệu đã là bảng tính nên không cần trích xuất bảng."
                    )
                } else if (context.tableCount > 0) {
                    // The count is also returned as evidence, e.g. tableCount 3 gives the chip "3
                    // tables" / "3 bảng".
                    available(
                        enabled = true,
                        reasonEn = "${context.tableCount} structured table(s) detected.",
                        reasonVi = "Đã phát hiện ${context.tableCount} bảng có cấu trúc.",
                        previewEn = listOf(SmartCopy("${context.tableCount} tables", "${context.tableCount} bảng"))
                    )
                } else if (context.tableCount == 0) {
                    unavailable(
                        "No structured tables were detected in this document.",
                        "Không phát hiện bảng có cấu trúc trong tài liệu."
                    )
                } else {
                    available(
                        enabled = false,
                        reasonEn = "Run a local table scan before exporting.",
                        reasonVi = "Cần quét bảng cục bộ trước khi xuất."
                    )
                }
            }

            // The suggestion threshold mixes units: 250 words or 1,200 characters of sample, where
            // any characters count. So a 1,200-character sample with few words is still suggested,
            // provided it holds at least 24 letters.
            SmartActionId.PROOFREAD -> textAction(
                context = context,
                enabled = context.wordCount >= 250 || context.textSample.length >= 1_200,
                insufficientEn = "There is not enough text to check spelling.",
                insufficientVi = "Không có đủ nội dung để kiểm tra chính tả.",
                readyEn = "Creates a corrected copy rather than changing the source.",
                readyVi = "Tạo bản sao đã sửa thay vì thay đổi tệp nguồn."
            )

            SmartActionId.TRANSLATE -> {
                // The letter floor is applied here rather than through textAction, because the
                // suggestion rule below needs its own reasons in both languages.
                val textLetters = context.textSample.count { it.isLetter() }
                if (textLetters < MIN_TEXT_LETTERS) {
                    unavailable(
                        "There is not enough natural-language text to translate.",
                        "Không có đủ văn bản ngôn ngữ tự nhiên để dịch."
                    )
                } else {
                    // Locale.getDefault().language is an ISO language code. Example: a document
                    // detected as "fr" with confidence 0.8, on a device whose default language is
                    // "en", is suggested. The same document with confidence 0.5, or on an "fr"
                    // device, is only offered.
                    val appLanguage = Locale.getDefault().language
                    // All four conditions must hold. A blank code or "und" never triggers a
                    // suggestion, whatever the confidence.
                    val shouldSuggest = context.detectedLanguage.isNotBlank() &&
                        context.detectedLanguage != "und" &&
                        context.detectedLanguage != appLanguage &&
                        context.languageConfidence >= MIN_LANGUAGE_CONFIDENCE
                    available(
                        enabled = shouldSuggest,
                        reasonEn = if (shouldSuggest) {
                            "The document language differs from the app language."
                        } else {
                            "Available on demand; automatic suggestion needs confident language detection."
                        },
                        reasonVi = if (shouldSuggest) {
                            "Ngôn ngữ tài liệu khác ngôn ngữ ứng dụng."
                        } else {
                            "Có thể chạy thủ công; chỉ tự đề xuất khi nhận diện ngôn ngữ đủ tin cậy."
                        }
                    )
                }
            }

            SmartActionId.COMPATIBILITY -> {
                // These extensions are treated as needing a canonical Office copy even when the
                // context is not marked lossy.
                val alreadyCanonical = context.normalizedExtension in setOf(
                    "odt",
                    "ods",
                    "odp",
                    "hwp",
                    "hwpx",
                    "csv"
                )
                // The action is unavailable only when both conditions fail. Example: a non-lossy
                // "odt" is suggested, a lossy file of any extension is suggested, and a non-lossy
                // extension outside the set is unavailable.
                if (!context.lossy && !alreadyCanonical) {
                    unavailable(
                        "The current format is already broadly compatible.",
                        "Định dạng hiện tại đã có khả năng tương thích rộng."
                    )
                } else {
                    available(
                        true,
                        "A canonical Office copy can improve compatibility.",
                        "Bản Office chuẩn có thể tăng khả năng tương thích."
                    )
                }
            }

            SmartActionId.ATS -> {
                // Resume detection affects only the suggestion; any text that passes textAction's
                // letter floor can still run the ATS check on demand.
                val resumeLike = looksLikeResume(context.textSample)
                textAction(
                    context = context,
                    enabled = resumeLike,
                    insufficientEn = "There is not enough text for a resume check.",
                    insufficientVi = "Không có đủ nội dung để kiểm tra CV.",
                    readyEn = if (resumeLike) {
                        "Resume-like sections were detected."
                    } else {
                        "Available on demand; this document was not confidently identified as a resume."
                    },
                    readyVi = if (resumeLike) {
                        "Đã phát hiện các phần có cấu trúc giống CV."
                    } else {
                        "Có thể chạy thủ công; tài liệu chưa được nhận diện chắc chắn là CV."
                    }
                )
            }

            // An existing open password makes the action unavailable. Otherwise it is offered but
            // never suggested, since false becomes the suggested flag.
            SmartActionId.PROTECT -> if (context.hasPassword) {
                unavailable(
                    "The document already has an open password.",
                    "Tài liệu đã có mật khẩu mở tệp."
                )
            } else {
                available(
                    false,
                    "Create a separately encrypted copy.",
                    "Tạo một bản sao được mã hóa riêng."
                )
            }

            // SANITIZE, ACCESSIBILITY and CLEAN_DATA are always available; each is suggested only
            // when its count is positive, and the reason text switches on the same condition.
            SmartActionId.SANITIZE -> available(
                enabled = context.hiddenDataCount > 0,
                reasonEn = if (context.hiddenDataCount > 0) {
                    "${context.hiddenDataCount} removable property group(s) detected."
                } else {
                    "Inspects and clears document properties; comments, revisions, hidden sheets and notes are reported separately."
                },
                reasonVi = if (context.hiddenDataCount > 0) {
                    "Phát hiện ${context.hiddenDataCount} nhóm thuộc tính có thể xóa."
                } else {
                    "Kiểm tra và xóa thuộc tính tài liệu; bình luận, revision, sheet ẩn và ghi chú được phân biệt riêng."
                }
            )

            SmartActionId.ACCESSIBILITY -> available(
                enabled = context.accessibilityIssueCount > 0,
                reasonEn = if (context.accessibilityIssueCount > 0) {
                    "${context.accessibilityIssueCount} accessibility issue(s) detected."
                } else {
                    "Runs a report only; no source content is changed automatically."
                },
                reasonVi = if (context.accessibilityIssueCount > 0) {
                    "Phát hiện ${context.accessibilityIssueCount} vấn đề trợ năng."
                } else {
                    "Chỉ tạo báo cáo; không tự động thay đổi nội dung nguồn."
                }
            )

            SmartActionId.CLEAN_DATA -> available(
                enabled = context.duplicateValueCount > 0,
                reasonEn = if (context.duplicateValueCount > 0) {
                    "${context.duplicateValueCount} repeated value(s) need review."
                } else {
                    "Runs an on-device data-quality report."
                },
                reasonVi = if (context.duplicateValueCount > 0) {
                    "Có ${context.duplicateValueCount} giá trị lặp cần xem lại."
                } else {
                    "Tạo báo cáo chất lượng dữ liệu ngay trên thiết bị."
                }
            )

            // Both selection dimensions must be at least 2 for the action to be runnable at all.
            SmartActionId.CREATE_CHART -> if (
                context.selectedRowCount >= 2 && context.selectedColumnCount >= 2
            ) {
                // Suggestion needs one more row. Example: a selection of 2 rows by 5 columns is
                // runnable but not suggested, while 3 rows by 2 columns is suggested.
                available(
                    enabled = context.selectedRowCount >= 3,
                    reasonEn = "The current selection can be evaluated for a chart.",
                    reasonVi = "Vùng chọn hiện tại có thể được phân tích để tạo biểu đồ."
                )
            } else {
                unavailable(
                    "Select at least 2 rows and 2 columns first.",
                    "Hãy chọn ít nhất 2 hàng và 2 cột trước."
                )
            }

            SmartActionId.READ_ALOUD -> {
                // Below 40 letters in the sample the action is unavailable, whatever wordCount or
                // pageCount report.
                val letters = context.textSample.count { it.isLetter() }
                if (letters < MIN_READ_ALOUD_LETTERS) {
                    unavailable(
                        "There is not enough readable text for Read Aloud.",
                        "Không có đủ văn bản để dùng tính năng Đọc thành tiếng."
                    )
                } else {
                    // Any one signal suffices. Example: 60 words on 2 pages is suggested through
                    // pageCount, and a single page of 120 words with 950 letters is suggested
                    // through the letter count.
                    val longDocument = context.wordCount >= MIN_READ_ALOUD_SUGGEST_WORDS ||
                        context.pageCount >= MIN_READ_ALOUD_SUGGEST_PAGES ||
                        letters >= MIN_READ_ALOUD_SUGGEST_LETTERS
                    available(
                        enabled = longDocument,
                        reasonEn = if (longDocument) {
                            "This document is long enough to benefit from hands-free reading."
                        } else {
                            "Available on demand for this document."
                        },
                        reasonVi = if (longDocument) {
                            "Tài liệu đủ dài để việc nghe rảnh tay trở nên hữu ích."
                        } else {
                            "Có thể dùng theo nhu cầu với tài liệu này."
                        },
                        previewEn = listOfNotNull(
                            context.pageCount.takeIf { it > 0 }?.let { SmartCopy("$it pages", "$it trang") },
                            context.wordCount.takeIf { it > 0 }?.let { SmartCopy("$it words", "$it từ") }
                        )
                    )
                }
            }

            SmartActionId.OUTLINE -> {
                // The outline is built on every evaluation, and only its item count is used here.
                val outline = LocalOutlineBuilder.build(context)
                // Two items make the action runnable, and three or more also make it suggested.
                // Example: 2 items gives enabled but unsuggested, with the evidence "2 outline
                // items".
                if (outline.items.size < MIN_OUTLINE_ITEMS) {
                    unavailable(
                        "At least two reliable sections are needed to insert an outline.",
                        "Cần ít nhất hai phần đáng tin cậy để chèn dàn ý."
                    )
                } else {
                    available(
                        enabled = outline.items.size >= MIN_SUGGESTED_OUTLINE_ITEMS,
                        reasonEn = "${outline.items.size} sections can be inserted into the current document.",
                        reasonVi = "Có thể chèn ${outline.items.size} phần vào tài liệu hiện tại.",
                        previewEn = listOf(
                            SmartCopy("${outline.items.size} outline items", "${outline.items.size} mục dàn ý")
                        )
                    )
                }
            }

            SmartActionId.OPTIMIZE_SLIDES -> {
                val letters = context.textSample.count { it.isLetter() }
                // Either an empty deck or fewer than 40 sample letters makes the review
                // unavailable.
                if (context.slideCount == 0 || letters < MIN_SLIDE_TEXT_LETTERS) {
                    unavailable(
                        "There is not enough slide content to review.",
                        "Không có đủ nội dung slide để rà soát."
                    )
                } else {
                    // Positional arguments map to enabled, reasonEn and reasonVi of available, so
                    // the first value sets suggested: decks of 5 or more slides are suggested.
                    available(
                        context.slideCount >= MIN_OPTIMIZE_SLIDES,
                        if (context.slideCount >= MIN_OPTIMIZE_SLIDES) {
                            "This deck is large enough to benefit from a presentation review."
                        } else {
                            "Runs a report only; it does not silently rewrite slides."
                        },
                        if (context.slideCount >= MIN_OPTIMIZE_SLIDES) {
                            "Bài trình chiếu đủ lớn để việc rà soát mang lại giá trị."
                        } else {
                            "Chỉ tạo báo cáo; không âm thầm sửa các slide."
                        }
                    )
                }
            }

            SmartActionId.SPEAKER_NOTES -> {
                val letters = context.textSample.count { it.isLetter() }
                // Both minimums must be met, 3 slides and 80 sample letters, and failing either
                // gives the same message.
                if (context.slideCount < MIN_SPEAKER_NOTE_SLIDES || letters < MIN_SPEAKER_NOTE_LETTERS) {
                    unavailable(
                        "Speaker notes need at least $MIN_SPEAKER_NOTE_SLIDES content-rich slides.",
                        "Tạo ghi chú cần ít nhất $MIN_SPEAKER_NOTE_SLIDES slide có đủ nội dung."
                    )
                } else {
                    // The action is suggested only when the deck has no notes; with existing notes
                    // it stays runnable on demand.
                    available(
                        !context.hasNotes,
                        if (context.hasNotes) {
                            "Speaker notes already exist; run only when you want an alternative draft."
                        } else {
                            "The presentation has enough content but no speaker notes."
                        },
                        if (context.hasNotes) {
                            "Bài trình chiếu đã có ghi chú; chỉ chạy khi cần một bản nháp khác."
                        } else {
                            "Bài trình chiếu có đủ nội dung nhưng chưa có ghi chú thuyết trình."
                        }
                    )
                }
            }

            SmartActionId.COMPRESS -> {
                // Any family outside these three, including any PDF family the definition may
                // list, is reported unavailable here.
                val supportedFamily = context.family in setOf(
                    SmartDocumentFamily.WRITER,
                    SmartDocumentFamily.SHEET,
                    SmartDocumentFamily.SLIDES
                )
                if (!supportedFamily) {
                    unavailable(
                        "PDF compression is not connected to this workflow yet.",
                        "Luồng này chưa hỗ trợ nén PDF."
                    )
                } else {
                    // Size only decides the suggestion; small files in a supported family can
                    // still be compressed on demand.
                    val large = context.fileSizeBytes >= MIN_COMPRESS_BYTES
                    available(
                        large,
                        if (large) {
                            "The file is large enough to justify lossless package optimization."
                        } else {
                            "Available on demand; small files are not suggested automatically."
                        },
                        if (large) {
                            "Tệp đủ lớn để tối ưu gói không làm thay đổi nội dung."
                        } else {
                            "Có thể chạy thủ công; tệp nhỏ không được tự động đề xuất."
                        }
                    )
                }
            }

            else -> available(
                false,
                "Available for this document type.",
                "Có thể sử dụng với loại tài liệu này."
            )
        }
    }

    /**
     * Shared gate for text actions. It counts letters in textSample, and below MIN_TEXT_LETTERS it
     * returns unavailable with the insufficient messages. Otherwise it passes enabled through to
     * available, where it becomes the suggested flag.
     */
    private fun textAction(
        context: SmartDocumentContext,
        enabled: Boolean,
        insufficientEn: String,
        insufficientVi: String,
        readyEn: String,
        readyVi: String
    ): SmartActionAvailability {
        val letters = context.textSample.count { it.isLetter() }
        return if (letters < MIN_TEXT_LETTERS) {
            unavailable(insufficientEn, insufficientVi)
        } else {
            available(enabled, readyEn, readyVi)
        }
    }

    /**
     * The enabled parameter does not control availability: the result is always enabled, and this
     * value is stored as suggested. previewEn is stored as evidence and holds SmartCopy items with
     * both languages.
     */
    private fun available(
        enabled: Boolean,
        reasonEn: String,
        reasonVi: String,
        previewEn: List<SmartCopy> = emptyList()
    ): SmartActionAvailability = SmartActionAvailability(
        enabled = true,
        suggested = enabled,
        reason = SmartCopy(reasonEn, reasonVi),
        evidence = previewEn
    )

    /**
     * Used for every case in which the action cannot run at all; no evidence is supplied, so the
     * result keeps whatever default SmartActionAvailability declares for it.
     */
    private fun unavailable(reasonEn: String, reasonVi: String): SmartActionAvailability =
        SmartActionAvailability(
            enabled = false,
            suggested = false,
            reason = SmartCopy(reasonEn, reasonVi)
        )

    // A resume needs at least two section markers plus an e-mail or phone-like contact.
    private fun looksLikeResume(text: String): Boolean {
        // Locale.ROOT keeps lowercasing the same on every device, so the lowercase markers below
        // match whatever locale is active.
        val lower = text.lowercase(Locale.ROOT)
        // The English and Vietnamese markers share one list, so a bilingual resume can reach two
        // hits by mixing languages, e.g. "Skills" and "Học vấn".
        val markers = listOf(
            "experience", "work history", "education", "skills", "summary",
            "kinh nghiệm", "học vấn", "kỹ năng", "mục tiêu nghề nghiệp"
        )
        // Each marker counts once, however often it appears, and matching is by substring, so
        // "skills" also matches inside "soft skills:".
        val hits = markers.count { marker -> lower.contains(marker) }
        // The pattern needs an optional plus, one digit, then at least seven digits, spaces,
        // parentheses, dots or hyphens; "+84 912 345 678" matches. Any "@" in the text also counts
        // as a contact signal.
        val contactSignal = "@" in lower || Pattern.compile("\\+?\\d[\\d\\s().-]{7,}").matcher(lower).find()
        // Example: text containing "Education", "Experience" and an e-mail address passes. The
        // same text with no "@" and no long digit run fails, because both conditions are required.
        return hits >= 2 && contactSignal
    }
}
