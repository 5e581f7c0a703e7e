/*
 * Holds one document conversion job: its source uri, conversion type, timeout, input and output
 * file names, progress and result path. Each instance gets a random uuid and its creation time
 * when constructed, and starts with status INIT and work state ENQUEUED. Status and state are
 * separate fields with separate setters, and the class never links them. Only state decides
 * whether the job is finished.
 */
package com.synedor.documentreader.wordoffice.convert.room.entity;

import androidx.annotation.NonNull;

import com.synedor.documentreader.wordoffice.convert.task.ConvertType;

import java.util.UUID;

import androidx.work.WorkInfo.State;

public class ConvertSpec {

    /**
     * Mỗi job sẽ tự sinh ra 1 id riêng, có dạng UUID.
     */
    @NonNull
    private String uuid = UUID.randomUUID().toString();

    /**
     * Nội dung cần xử lý
     */
    private String uri;

    /**
     * Tiến trình của Request
     */
    private int progress;

    /**
     * Stage of the job, starting at INIT and changed only through setStatus, independently of
     * state.
     */
    private Status status = Status.INIT;

    private ConvertType convertType;

    /**
     * Time timeout của quá trình
     */
    private long convertTimeout;

    private String fileNameInput;

    private String fileNameOutPut;

    /**
     * Thời điểm tạo (convert bắt đầu)
     */
    private long createAt = System.currentTimeMillis();

    /**
     * Trạng thái của request
     */
    @NonNull
    private State state = State.ENQUEUED;

    /**
     * Stays null until setPathConverted is called.
     */
    private String pathConverted;

    public long getConvertTimeout() {
        return convertTimeout;
    }

    public ConvertType getConvertType() {
        return convertType;
    }

    public long getCreateAt() {
        return createAt;
    }

    /**
     * Leaves every field at its initial value: uri, type and file names null, progress and timeout
     * zero, plus a fresh uuid and createAt.
     */
    public ConvertSpec() {
    }

    public String getFileNameInput() {
        return fileNameInput;
    }

    public String getFileNameOutPut() {
        return fileNameOutPut;
    }

    public String getPathConverted() {
        return pathConverted;
    }

    public int getProgress() {
        return progress;
    }

    @NonNull
    public State getState() {
        return state;
    }

    public Status getStatus() {
        return status;
    }

    public String getUri() {
        return uri;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    /**
     * Whether a job is finished comes only from the State state. The Status field plays no
     * part.
     */
    public boolean isFinished() {
        return state.isFinished();
    }

    /**
     * True only for PDF_TO_DOC, DOC_TO_PDF and PPT_TO_PDF; XLS_TO_PDF, IMG_TO_DOC, IMG_TO_XLS and
     * a null type all give false.
     */
    public boolean isOfflineSupported() {
        return convertType == ConvertType.PDF_TO_DOC
                || convertType == ConvertType.DOC_TO_PDF
                || convertType == ConvertType.PPT_TO_PDF;
    }

    public void setConvertTimeout(long convertTimeout) {
        this.convertTimeout = convertTimeout;
    }

    public void setConvertType(ConvertType convertType) {
        this.convertType = convertType;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setFileNameInput(String fileNameInput) {
        this.fileNameInput = fileNameInput;
    }

    public void setFileNameOutPut(String fileNameOutPut) {
        this.fileNameOutPut = fileNameOutPut;
    }

    public void setPathConverted(String pathConverted) {
        this.pathConverted = pathConverted;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(@NonNull State state) {
        this.state = state;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    /**
     * Sets only the four request fields; uuid, createAt, status and state keep their initial
     * values, and output name, result path and progress stay unset.
     */
    public ConvertSpec(String uri, ConvertType convertType, long convertTimeout, String fileNameInput) {
        this.uri = uri;
        this.convertType = convertType;
        this.convertTimeout = convertTimeout;
        this.fileNameInput = fileNameInput;
    }

    public enum Status {
        INIT, PROCESS, UPLOADING, CONVERTING, DOWNLOADING
    }
}
