/*
 * Builds a ModelDownloadTask for one model request. The request's language pair becomes translate
 * options inside an ActionCallback. That callback, a DownloadJob wrapping a BlockMessage, the
 * system DownloadManager and the stored download config and path provider all go to the task's
 * constructor. Each call builds fresh objects, and only the constructor's fields are shared
 * between calls.
 */
package app.ui;

import android.app.DownloadManager;
import android.content.Context;

import com.google.android.gms.internal.mlkit_translate.zztc;
import com.google.android.gms.internal.mlkit_translate.zzte;

import app.support2.ActionCallback;
import shared.TaggedHolder;
import download.DownloadConfig;
import download.DownloadJob;
import modelclient.ModelClient;
import modelclient.PathProvider;
import models.ModelRequest;

public final class ModelDownloadFactory {
    public final ModelClient client;
    public final DownloadConfig downloadConfig;
    public final Context context;
    public final PathProvider pathProvider;
    public final TranslateSettings config;

    public ModelDownloadFactory(ModelClient client, Context context, TranslateSettings config, StringUtil stringUtil,
            DownloadConfig downloadConfig, PathProvider pathProvider) {
        this.client = client;
        this.context = context;
        this.config = config;
        this.downloadConfig = downloadConfig;
        this.pathProvider = pathProvider;
    }

    public final ModelDownloadTask createDownloader(ModelRequest request) {
        // The pair must contain an underscore: "en_de" gives "en" and "de", while a pair without
        // one leaves a single element, so reading languages[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] languages = request.getLanguagePair().split("_");
        zztc builder = new zztc();
        builder.zza(languages[0]);
        builder.zzb(languages[1]);
        zzte options = builder.zzc();
        ActionCallback callback = new ActionCallback(config.sourceConfig, config.targetConfig, options, 6);
        // Reads static fields, which initializes these classes before use.
        Object downloadTaskLock = ModelDownloadTask.LOCK;
        Object downloadJobLock = DownloadJob.LOCK;
        Object blockMessageLock = BlockMessage.LOCK;

        // Looked up from the stored context on every call and passed to the task as it comes back.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return new ModelDownloadTask(context, new DownloadJob(client, request,
                downloadConfig, new BlockMessage(client, PasswordCancelListener.format(request.modelName))),
                request, callback, new TaggedHolder(callback, 5), manager, downloadConfig, pathProvider);
    }
}
