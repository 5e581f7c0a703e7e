/*
 * Holds the settings for one file query: paging (page and limit), a base path, a search string,
 * MIME-type, extension and media-category filters, include flags, and the sort field and
 * direction. Callers build an instance through the create factories, adjust it with fluent setters
 * that return this, and read it back through the getters or the public fields. The pair page 1
 * with limit Integer.MAX_VALUE means "no paging"; resetLimit, includeAll, deepCopy and the
 * no-argument create all set this pair, and isNoHaveLimit tests for it. The class is Serializable,
 * and its nested enums give the allowed sort fields, directions, media categories and public
 * storage directories.
 */
package com.ixronia.query.files;

import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Optional;

/**
 * Обобщённые параметры запроса (query) для операций выборки файлов.
 *
 * <p>Содержит параметры пагинации, фильтрации (расширения/MIME/категория медиа),
 * сеттинг сортировки и флаги "включать дочерние/скрытые/папки/файлы".</p>
 */
public class QueryParams implements Serializable {

    /** Номер страницы (1-based). */
    public int page;
    /** Размер страницы (Integer.MAX_VALUE — «искать вообще всё без пагинации»). */
    public int limit;
    /** Базовый путь для поиска (если задан). */
    public String path;
    /** Строка поиска. */
    public String search;

    /** Фильтр по списку MIME-типов. */
    public String[] mimetypes;
    /** Фильтр по расширениям. */
    public String[] extensions;

    /** Категория медиа (аудио/видео/картинка). */
    public MediaType mediaType;

    // Поведенческие флаги: включать ли дочерние папки, скрытые, папки и файлы.
    public boolean includeChild;
    /**
     * The four include flags are only stored here, and their defaults are set in the constructor.
     */
    public boolean includeHidden;
    public boolean includeFiles;
    /**
     * Folders are excluded by default; includeAll or setIncludeFolder(true) turns them on.
     */
    public boolean includeFolder;

    // Сортировка.
    public SortBy sortBy;
    /**
     * Every create factory that takes no sort arguments sets DATE_MODIFY with DESC.
     */
    public OrderBy orderBy;

    /**
     * Стандартные директории устройства.
     */
    public enum StandardDirectory {
        /**
         * Each constant holds the matching Environment directory-name constant in dirName, which
         * getFile resolves to a path.
         */
        MUSIC(Environment.DIRECTORY_MUSIC),
        PODCASTS(Environment.DIRECTORY_PODCASTS),
        RINGTONES(Environment.DIRECTORY_RINGTONES),
        ALARMS(Environment.DIRECTORY_ALARMS),
        NOTIFICATIONS(Environment.DIRECTORY_NOTIFICATIONS),
        PICTURES(Environment.DIRECTORY_PICTURES),
        MOVIES(Environment.DIRECTORY_MOVIES),
        DOWNLOADS(Environment.DIRECTORY_DOWNLOADS),
        DCIM(Environment.DIRECTORY_DCIM),
        DOCUMENTS(Environment.DIRECTORY_DOCUMENTS);

        public final String dirName;

        StandardDirectory(String dirName) {
            this.dirName = dirName;
        }

        /**
         * Calls Environment.getExternalStoragePublicDirectory on every call rather than caching
         * the result; setPath(StandardDirectory) depends on this to build a path.
         */
        public File getFile() {
            return Environment.getExternalStoragePublicDirectory(dirName);
        }
    }

    /** Поля сортировки. */
    public enum SortBy {
        /**
         * These are the only fields a query can sort by; what each one means for ordering is left
         * to the code that runs the query.
         */
        FILE_NAME, FILE_PATH, FILE_SIZE, MIME_TYPE, DATE_MODIFY
    }

    /** Направление сортировки. */
    public enum OrderBy {
        ASC, DESC
    }

    /** Категория медиа. */
    public enum MediaType {
        IMAGE, AUDIO, VIDEO
    }

    /**
     * Конструктор с пагинацией и сортировкой.
     * По умолчанию включает дочерние директории, скрытые и файлы, без папок.
     */
    public QueryParams(int page, int limit, SortBy sortBy, OrderBy orderBy) {
        // page and limit are stored without checks, so zero or negative values pass through to
        // getOffset unchanged; path, search, the filter arrays and mediaType stay null.
        this.page = page;
        this.limit = limit;

        this.sortBy = sortBy;
        this.orderBy = orderBy;

        // Defaults: search recursively, include hidden entries, return files, and leave out
        // folders.
        this.includeChild = true;
        this.includeHidden = true;
        this.includeFiles = true;
        this.includeFolder = false;
    }

    /** Фабрика без аргументов: без пагинации, сортировка DATE_MODIFY DESC. */
    @NonNull
    public static QueryParams create() {
        // Page 1 with Integer.MAX_VALUE is exactly the pair that isNoHaveLimit tests for, so this
        // instance reports no paging.
        return create(1, Integer.MAX_VALUE, SortBy.DATE_MODIFY, OrderBy.DESC);
    }

    /** Фабрика с пагинацией: сортировка DATE_MODIFY DESC. */
    @NonNull
    public static QueryParams create(int page, int limit) {
        return create(page, limit, SortBy.DATE_MODIFY, OrderBy.DESC);
    }

    /** Фабрика с полной настройкой сортировки. */
    @NonNull
    public static QueryParams create(int page, int limit, SortBy sortBy, OrderBy orderBy) {
        return new QueryParams(page, limit, sortBy, orderBy);
    }

    /**
     * Копирует значения из {@code other} в {@code this}.
     */
    public void copyFrom(@NonNull QueryParams other) {
        // The arrays are assigned by reference, so this and other then refer to the same mimetypes
        // and extensions arrays.
        this.page = other.page;
        this.limit = other.limit;
        this.path = other.path;
        this.search = other.search;
        this.mimetypes = other.mimetypes;
        this.extensions = other.extensions;
        this.mediaType = other.mediaType;
        this.includeChild = other.includeChild;
        this.includeHidden = other.includeHidden;
        this.includeFiles = other.includeFiles;
        this.includeFolder = other.includeFolder;
        this.sortBy = other.sortBy;
        this.orderBy = other.orderBy;
    }

    /**
     * Возвращает копию параметров без пагинации (создаёт новый экземпляр).
     */
    @NonNull
    public QueryParams deepCopy() {
        // The copy always starts at page 1 with Integer.MAX_VALUE, whatever the paging of this
        // instance, and keeps only the sort settings and the filter fields set below.
        QueryParams copy = QueryParams.create(1, Integer.MAX_VALUE, this.sortBy, this.orderBy);
        copy.path = this.path;
        copy.search = this.search;
        // The filter arrays are assigned by reference, so changing an element through one instance
        // is seen through the other.
        copy.mimetypes = this.mimetypes;
        copy.extensions = this.extensions;
        copy.mediaType = this.mediaType;
        copy.includeChild = this.includeChild;
        copy.includeHidden = this.includeHidden;
        copy.includeFiles = this.includeFiles;
        copy.includeFolder = this.includeFolder;
        return copy;
    }

    /**
     * Сбрасывает пагинацию до страницы 1 с «бесконечным» лимитом.
     */
    public void resetLimit() {
        // After this call isNoHaveLimit returns true.
        this.page = 1;
        this.limit = Integer.MAX_VALUE;
    }

    /**
     * Быстрая настройка «поиск по всему» (включить все подтипы/флаги).
     */
    public QueryParams includeAll() {
        // Besides setting all four include flags, this also resets paging to "no limit"; path,
        // search and the filters stay as they were.
        this.page = 1;
        this.limit = Integer.MAX_VALUE;
        includeFolder = true;
        includeFiles = true;
        includeHidden = true;
        includeChild = true;
        return this;
    }

    /** Признак «бесконечной» выборки (без пагинации). */
    public boolean isNoHaveLimit() {
        // Both conditions must hold: page 2 with Integer.MAX_VALUE returns false, and page 1 with
        // limit 50 returns false.
        return limit == Integer.MAX_VALUE && page == 1;
    }

    /**
     * @return смещение: {@code (page - 1) * limit}.
     */
    public int getOffset() {
        // Example: page 3 with limit 20 gives (3 - 1) * 20 = 40, so the first 40 items are
        // skipped; page 1 always gives 0.
        return (page - 1) * limit;
    }

    // --- Fluent-сеттеры ---
    public QueryParams setPage(int page) { this.page = page; return this; }
    public QueryParams setLimit(int limit) { this.limit = limit; return this; }
    public QueryParams setPath(String path) { this.path = path; return this; }

    /** Установить базовый путь на одну из стандартных директорий. */
    public QueryParams setPath(StandardDirectory standardDirectory) {
        // A null directory sets path to null. Otherwise the absolute path gets a trailing slash
        // added if it lacks one, so "/sdcard/Music" becomes "/sdcard/Music/".
        path = Optional.ofNullable(standardDirectory)
                .map(s -> s.getFile().getAbsolutePath())
                .map(s -> s.endsWith("/") ? s : s + "/")
                .orElse(null);
        return this;
    }

    public QueryParams setSearch(String search) { this.search = search; return this; }

    /**
     * The varargs array is stored as is, so a call with no arguments stores an empty array, not
     * null.
     */
    public QueryParams setMimetypes(String... mimetypes) {
        this.mimetypes = mimetypes;
        return this;
    }

    public QueryParams setExtensions(String... extensions) {
        this.extensions = extensions;
        return this;
    }

    public QueryParams setIncludeChild(boolean includeChild) {
        this.includeChild = includeChild;
        return this;
    }

    public QueryParams setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
        return this;
    }

    public QueryParams setIncludeFiles(boolean includeFiles) {
        this.includeFiles = includeFiles;
        return this;
    }

    public QueryParams setIncludeFolder(boolean includeFolder) {
        this.includeFolder = includeFolder;
        return this;
    }

    public QueryParams setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public QueryParams setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
        return this;
    }

    public QueryParams setOrderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    // --- Геттеры ---
    public int getPage() { return page; }
    public int getLimit() { return limit; }
    public String getPath() { return path; }
    public String getSearch() { return search; }
    public String[] getMimetypes() { return mimetypes; }
    public String[] getExtensions() { return extensions; }
    public boolean isIncludeChild() { return includeChild; }
    public boolean isIncludeHidden() { return includeHidden; }
    public boolean isIncludeFiles() { return includeFiles; }
    public boolean isIncludeFolder() { return includeFolder; }
    public MediaType getMediaType() { return mediaType; }
    public SortBy getSortBy() { return sortBy; }
    public OrderBy getOrderBy() { return orderBy; }

    @NonNull
    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so unset filters appear as null instead
        // of throwing.
        return "QueryParams{" +
                "page=" + page +
                ", limit=" + limit +
                ", path=" + path +
                ", search=" + search +
                ", mimetypes=" + Arrays.toString(mimetypes) +
                ", extensions=" + Arrays.toString(extensions) +
                ", mediaType=" + mediaType +
                ", includeChild=" + includeChild +
                ", includeHidden=" + includeHidden +
                ", includeFiles=" + includeFiles +
                ", includeFolder=" + includeFolder +
                ", sortBy=" + sortBy +
                ", orderBy=" + orderBy +
                '}';
    }
}
