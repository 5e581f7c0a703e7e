/*
 * Declares the file-query API. create() returns the FileQueryImpl instance built for the given
 * Context. Each query (file list, file count, total size) comes as a blocking call and as an
 * RxJava Single twin, both taking the same QueryParams.
 */
package com.ixronia.query.files;

import android.content.Context;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface FileQuery {

    @NonNull
    public static FileQuery create(Context context) {
        return FileQueryImpl.newInstance(context);
    }

    List<FileSpec> queryFiles(@NonNull QueryParams queryParams);

    Single<List<FileSpec>> queryFilesRx(@NonNull QueryParams queryParams);

    Long queryTotalFiles(@NonNull QueryParams queryParams);

    Single<Long> queryTotalFilesRx(@NonNull QueryParams queryParams);

    Long queryTotalFilesSize(@NonNull QueryParams queryParams);

    Single<Long> queryTotalFilesSizeRx(@NonNull QueryParams queryParams);

}
