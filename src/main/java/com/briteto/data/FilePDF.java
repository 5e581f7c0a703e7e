/*
 * Describes one PDF file together with its page position, recent, bookmark and lock flags, page
 * count and modification time, stored as a Room entity. The File and thumbnail fields are marked
 * @Ignore, so only filePath and the scalar fields are persisted. The constructors fill different
 * subsets, and code that needs getFile() must use one that sets the File or call setFile.
 * Serializable lets the object be passed whole between components.
 */
package com.briteto.data;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.File;
import java.io.Serializable;

@Entity
public class FilePDF implements Serializable {

    /**
     * Gives an empty instance whose fields are filled later through the setters.
     */
    public FilePDF() {
    }

    /**
     * Assigned by Room on insert; it stays 0 on objects that were never stored.
     */
    @PrimaryKey(autoGenerate = true)
    public int uid;

    private int pageNo;
    private boolean isSelected;
    private String filePath;
    /**
     * Not persisted, so a row read back from the database has a null File until setFile is called.
     */
    @Ignore
    private File file;
    private long dateModify;
    private int pageCount;
    @Ignore
    private File thumb;
    private boolean isRecent;
    private boolean isBookmark;

    private boolean isLock;
    private int thumbLock;


    /**
     * Unlike the overloads below, this one does not derive a File from filePath, so getFile()
     * returns null.
     */
    public FilePDF(int pageNo, boolean isRecent, boolean isBookmark, String filePath, long dateModify, int pageCount) {
        this.pageNo = pageNo;
        this.isRecent = isRecent;
        this.isBookmark = isBookmark;
        this.filePath = filePath;
        this.dateModify = dateModify;
        this.pageCount = pageCount;
    }

    /**
     * Also builds the File from filePath; pageCount is left at 0.
     */
    public FilePDF(int pageNo, boolean isRecent, boolean isBookmark, String filePath, long dateModify) {
        this.pageNo = pageNo;
        this.isRecent = isRecent;
        this.isBookmark = isBookmark;
        this.filePath = filePath;
        this.dateModify = dateModify;
        this.file = new File(filePath);
    }

    public long getDateModify() {
        return dateModify;
    }

    /**
     * Builds the File from filePath and leaves dateModify and pageCount at 0.
     */
    public FilePDF(int pageNo, boolean isRecent, boolean isBookmark, String filePath) {
        this.pageNo = pageNo;
        this.isRecent = isRecent;
        this.isBookmark = isBookmark;
        this.filePath = filePath;
        this.file = new File(filePath);
    }

    public FilePDF(int pageNo, File file, String filePath) {
        this.pageNo = pageNo;
        this.file = file;
        this.filePath = filePath;
    }

    /**
     * filePath stays null here, so code that reads getFilePath() gets nothing from objects built
     * this way.
     */
    public FilePDF(int pageNo, File file, File thumb, boolean isRecent, boolean isBookmark) {
        this.pageNo = pageNo;
        this.file = file;
        this.thumb = thumb;
        this.isRecent = isRecent;
        this.isBookmark = isBookmark;
    }


    public String getFilePath() {
        return filePath;
    }

    public int getPageNo() {
        return pageNo;
    }

    public boolean isRecent() {
        return isRecent;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public File getFile() {
        return file;
    }

    public File getThumb() {
        return thumb;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setBookmark(boolean bookmark) {
        isBookmark = bookmark;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setRecent(boolean recent) {
        isRecent = recent;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setDateModify(long dateModify) {
        this.dateModify = dateModify;
    }

    public void setThumb(File thumb) {
        this.thumb = thumb;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public int getThumbLock() {
        return thumbLock;
    }

    public void setThumbLock(int thumbLock) {
        this.thumbLock = thumbLock;
    }
}
