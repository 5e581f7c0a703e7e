/*
 * Shows a RecyclerView list of conversion jobs, one row per ConvertSpec, drawing each row from the
 * job's conversion type and its WorkManager state. The list is held by reference and replaced as a
 * whole through setFileList, which redraws every row. Binding picks source and target icons from
 * the type. It then sets the title, status text, progress bar and the cancel and done marks from
 * the state and, while the job runs, from its progress step. Taps on a row or on its cancel card
 * are passed with that row's ConvertSpec to the OnSelectFileListener given at construction, if one
 * was given.
 */
package com.synedor.documentreader.wordoffice.convert;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec;

import java.io.File;
import java.util.List;

public class FileConvertAdapter extends RecyclerView.Adapter {

    /**
     * Used only to look up the status strings shown for running jobs.
     */
    private Context mContext;
    /**
     * May be null; both click handlers then do nothing.
     */
    private final OnSelectFileListener mListener;
    /**
     * Rows shown, read by index on each bind; null counts as an empty list.
     */
    private List<ConvertSpec> fileList;


    /**
     * Receives row taps: select for a tap on the row itself, cancel for a tap on its cancel card.
     */
    public interface OnSelectFileListener {
        void onSelectFileListener(ConvertSpec file);

        void onCancelFileListener(ConvertSpec file);
    }


    /**
     * Keeps the given list itself rather than a copy, so later changes to it appear only after a
     * notify call such as the one in setFileList.
     */
    public FileConvertAdapter(List<ConvertSpec> fileList, OnSelectFileListener mListener, Context context) {
        this.mListener = mListener;
        this.fileList = fileList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so nothing is bound before a list arrives.
        if (this.fileList != null) {
            return this.fileList.size();
        }
        return 0;
    }

    @Override
    @NonNull
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; every holder made
        // here is a FileViewHolder, which the cast in the generic bind relies on.
        return new FileViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_file_convert, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Delegates to the typed overload below; the cast holds because onCreateViewHolder only
        // creates FileViewHolder instances.
        onBindViewHolder((FileViewHolder) viewHolder, i);
    }


    /**
     * Caches the row's views once so binding does no lookups; holders are reused for other rows,
     * so each bind must reset whatever it shows.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile, imgCancel, imgFile2, imgDone;
        private ProgressBar progress, progressbarLoading;
        private TextView tv_title, tv_convert;
        private RelativeLayout rllCancel;
        private CardView cvCancel;

        public FileViewHolder(@NonNull View view) {
            super(view);
            imgFile = view.findViewById(R.id.img_file);
            imgFile2 = view.findViewById(R.id.img_file2);
            progress = view.findViewById(R.id.progress);
            progressbarLoading = view.findViewById(R.id.progressbarLoading);
            rllCancel = view.findViewById(R.id.rll_cancel);
            cvCancel = view.findViewById(R.id.cv_cancel);
            imgCancel = view.findViewById(R.id.img_cancel);
            imgDone = view.findViewById(R.id.img_done);
            tv_convert = view.findViewById(R.id.tv_convert);
            tv_title = view.findViewById(R.id.tv_title);

        }
    }


    /**
     * Replaces the list and redraws every row; no per-item change events are sent.
     */
    public void setFileList(List<ConvertSpec> fileList) {
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    /**
     * Returns the file's extension, not a MIME type, taken from its file URI; for
     * /storage/report.docx the URI ends in report.docx and the result is docx.
     */
    public static String getMimeType(File file) {
        String extension = null;
        Uri uri = Uri.fromFile(file);
        extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return extension;
    }

    /**
     * Renders one job: a job with no URI is blanked; otherwise the icons come from the conversion
     * type and everything else from the state, and both click handlers are then rebound to this
     * row's ConvertSpec.
     */
    public void onBindViewHolder(@NonNull FileViewHolder fileViewHolder, int i) {
        final ConvertSpec file = this.fileList.get(i);
        // A job without a URI gets empty texts, hidden marks and no click handlers, so a recycled
        // holder keeps no tap target from its previous row.
        if (file.getUri() == null) {
            fileViewHolder.tv_title.setText(null);
            fileViewHolder.tv_convert.setText(null);
            fileViewHolder.cvCancel.setVisibility(View.GONE);
            fileViewHolder.imgDone.setVisibility(View.GONE);
            fileViewHolder.progress.setVisibility(View.GONE);
            fileViewHolder.cvCancel.setOnClickListener(null);
            fileViewHolder.itemView.setOnClickListener(null);
            return;
        }
        // A type outside these four, or a null type whose switch throws and is caught, leaves the
        // icons from whatever row the holder showed before.
        try {
            switch (file.getConvertType()) {
                case DOC_TO_PDF:
                    fileViewHolder.imgFile.setImageResource(R.drawable.ic_file_docx);
                    fileViewHolder.imgFile2.setImageResource(R.drawable.ic_file_pdf);
                    break;
                case XLS_TO_PDF:
                    fileViewHolder.imgFile.setImageResource(R.drawable.ic_file_xls);
                    fileViewHolder.imgFile2.setImageResource(R.drawable.ic_file_pdf);
                    break;
                case PPT_TO_PDF:
                    fileViewHolder.imgFile.setImageResource(R.drawable.ic_file_ppt);
                    fileViewHolder.imgFile2.setImageResource(R.drawable.ic_file_pdf);
                    break;
                case PDF_TO_DOC:
                    fileViewHolder.imgFile.setImageResource(R.drawable.ic_file_pdf);
                    fileViewHolder.imgFile2.setImageResource(R.drawable.ic_file_docx);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // States are compared one by one; a null state matches no branch and leaves texts, marks
        // and bars as the recycled holder had them.
        if (file.getState() == WorkInfo.State.ENQUEUED) {
            try {
                fileViewHolder.tv_title.setText(file.getFileNameInput());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A queued job shows an empty bar at 0 and can already be cancelled.
            fileViewHolder.tv_convert.setText(R.string.file_conversion_queued);
            fileViewHolder.cvCancel.setVisibility(View.VISIBLE);
            fileViewHolder.imgDone.setVisibility(View.GONE);

            fileViewHolder.progress.setProgress(0);
            fileViewHolder.progress.setVisibility(View.VISIBLE);
            fileViewHolder.progressbarLoading.setVisibility(View.GONE);
        } else if (file.getState() == WorkInfo.State.RUNNING) {
            try {
                fileViewHolder.tv_title.setText(file.getFileNameInput());
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileViewHolder.cvCancel.setVisibility(View.VISIBLE);
            fileViewHolder.imgDone.setVisibility(View.GONE);
            fileViewHolder.progress.setVisibility(View.VISIBLE);
            fileViewHolder.progressbarLoading.setVisibility(View.GONE);
            try {
                // Only the steps 0, 20, 40, 60 and 80 are drawn, each with its own status text;
                // any other value, such as 50, keeps the bar and text from the previous bind.
                switch (file.getProgress()) {
                    case 0:
                        fileViewHolder.progress.setProgress(0);
                        fileViewHolder.tv_convert.setText(mContext.getResources().getString(R.string.init_file));
                        break;
                    case 20:
                        fileViewHolder.progress.setProgress(20);
                        fileViewHolder.tv_convert.setText(mContext.getResources().getString(R.string.process_file));
                        break;
                    case 40:
                        fileViewHolder.progress.setProgress(40);
                        fileViewHolder.tv_convert.setText(mContext.getResources().getString(R.string.upload_file));
                        break;
                    case 60:
                        fileViewHolder.progress.setProgress(60);
                        fileViewHolder.tv_convert.setText(mContext.getResources().getString(R.string.converting_file));
                        break;
                    case 80:
                        fileViewHolder.progress.setProgress(80);
                        fileViewHolder.tv_convert.setText(mContext.getResources().getString(R.string.downloading_file));
                        break;
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else if (file.getState() == WorkInfo.State.SUCCEEDED) {
            try {
                // A finished job is titled by its output file name rather than its input name,
                // shows the done mark and has no cancel card.
                fileViewHolder.tv_title.setText(file.getFileNameOutPut());
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileViewHolder.tv_convert.setText(R.string.file_converted);
            fileViewHolder.cvCancel.setVisibility(View.GONE);
            fileViewHolder.imgDone.setVisibility(View.VISIBLE);

            fileViewHolder.progress.setVisibility(View.GONE);
            fileViewHolder.progressbarLoading.setVisibility(View.GONE);
        } else if (file.getState() == WorkInfo.State.FAILED) {
            try {
                fileViewHolder.tv_title.setText(file.getFileNameInput());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Failed jobs keep the cancel card visible, so the listener's cancel callback can
            // still be used on them.
            fileViewHolder.tv_convert.setText(R.string.file_conversion_failed);
            fileViewHolder.cvCancel.setVisibility(View.VISIBLE);
            fileViewHolder.imgDone.setVisibility(View.GONE);
            fileViewHolder.progress.setVisibility(View.GONE);
            fileViewHolder.progressbarLoading.setVisibility(View.GONE);
        } else if (file.getState() == WorkInfo.State.CANCELLED || file.getState() == WorkInfo.State.BLOCKED) {
            try {
                fileViewHolder.tv_title.setText(file.getFileNameInput());
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileViewHolder.tv_convert.setText(R.string.file_conversion_cancelled);
            fileViewHolder.cvCancel.setVisibility(View.VISIBLE);

            fileViewHolder.imgDone.setVisibility(View.GONE);
            fileViewHolder.progress.setVisibility(View.GONE);
            fileViewHolder.progressbarLoading.setVisibility(View.GONE);
        }

        // Handlers are set on every bind so they refer to this row's ConvertSpec and not to one
        // that a reused holder showed earlier.
        fileViewHolder.cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCancelFileListener(file);
                }

            }
        });


        fileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSelectFileListener(file);
                }
            }
        });

    }
}
