/*
 * Lists three downloadable PDF manuals and opens the chosen one in an external viewer. A row click
 * in onClick points the shared pdfFile field at a fixed file name under the pdfName directory. If
 * that file already exists, display hands it to a viewer; otherwise an OkHttpUtils GET tagged with
 * this fragment streams it to that path through DownloadFileCallBack. The callback's constructor
 * opens the progress dialog, so the dialog and its views exist before any progress arrives, and
 * its success and error handlers close it. Downloads are cancelled by the fragment tag, both from
 * the dialog button and in onDestroy.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.request.GetRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 配置说明书
 *
 */
public class HelpFragment extends SelnevikBaseFragment{
	private View view;
	private String pdfName;
	/**
	 * Download source for the first row; the three URL fields pair one-to-one with the three rows
	 * handled in onClick.
	 */
	private static String pdfUrl="http://files.example/download/OX Plus-UM-CN-V1.0.pdf";
	private static String pdfUrlIPC="http://files.example/download/IP116 Plus-QG-CN-V1.0.pdf";
	private static String pdfUrlWDB80="http://files.example/download/WDB-80-UM-CN-V1.0.pdf";
	/**
	 * Set by the last row clicked and read later by display, the dialog's cancel button and the
	 * callback's error path.
	 */
	private File pdfFile;
	/**
	 * The progress dialog and its views are created by showBuild and used by DownloadFileCallBack;
	 * each new download replaces them.
	 */
	private Dialog build;
	private TextView buildtitle;
	private Button buildButton;
	private ProgressBar buildProgessBer;
	private ProgressBar buildProgessBer_conn;
	private FragmentManager ftm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ftm=getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.selnevik_frag_help, null);
		// All three manuals are saved in this one directory, so a second tap on a row finds the
		// saved file and opens it without downloading.
		pdfName= "/mnt/sdcard/OX";
		initActionTitle();
		hideMainBottom();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
	private void initActionTitle() {
        //action title
        setActionTitle();
        RelativeLayout actionLayout=(RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        actionLayout.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        ImageButton imageAction=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        imageAction.setImageResource(R.drawable.smanso_ic_back);
        imageAction.setColorFilter(getResources().getColor(R.color.white));
        imageAction.setOnClickListener(this);
        TextView tv_acion=(TextView) getActivity().findViewById(R.id.action_center_title_name);
        tv_acion.setVisibility(View.VISIBLE);
        tv_acion.setText(R.string.selnevik_main_left_help);
        tv_acion.setTextColor(getResources().getColor(R.color.white));
        // Each manual row sends its clicks to onClick below, which tells them apart by view id.
        RelativeLayout help_aw1=(RelativeLayout) view.findViewById(R.id.aw1_help_rl);
        help_aw1.setOnClickListener(this);
        RelativeLayout help_ipc=(RelativeLayout)view.findViewById(R.id.ip116_help_rl);
        help_ipc.setOnClickListener(this);
        RelativeLayout help_wdb=(RelativeLayout)view.findViewById(R.id.wdb80_help_rl);
        help_wdb.setOnClickListener(this);


			// HelpManualFragmen inflates the same layout and hides this row and the first one.
			help_ipc.setVisibility(View.VISIBLE);

    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			 case R.id.action_menuAndback:
			        showToggle();
			        break;
			case R.id.aw1_help_rl:
				// The existence check is the only cache test: any file already at this path is
				// opened without a new download.
				pdfFile = new File(pdfName, "help_OX+.pdf");
				if (pdfFile.exists()) {
					display();
				} else {
					// Tagging the request with this fragment lets cancelTag, from the dialog
					// button or onDestroy, abort it.
					GetRequest request = OkHttpUtils.get(pdfUrl).tag(this);
					request.execute(new DownloadFileCallBack(pdfName, "help_OX+.pdf"));
				}
				break;
			case R.id.ip116_help_rl:
				pdfFile = new File(pdfName, "help_ip116plus.pdf");
				if (pdfFile.exists()) {
					display();
				} else {
					GetRequest request = OkHttpUtils.get(pdfUrlIPC).tag(this);
					request.execute(new DownloadFileCallBack(pdfName, "help_ip116plus.pdf"));
				}


				break;
			case R.id.wdb80_help_rl:
				pdfFile = new File(pdfName, "help_wdb80.pdf");
				if (pdfFile.exists()) {
					display();
				} else {
					GetRequest request = OkHttpUtils.get(pdfUrlWDB80).tag(this);
					request.execute(new DownloadFileCallBack(pdfName, "help_wdb80.pdf"));
				}
				break;
		}
	}
	
	private void showBuild() {
		build=new Dialog(getActivity(),R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        buildtitle=(TextView) build.findViewById(R.id.login_wifi_others);
        buildProgessBer=(ProgressBar) build.findViewById(R.id.step3_progressBar);
        buildProgessBer_conn=(ProgressBar) build.findViewById(R.id.progressBar_conn);
        // Only the connecting bar is shown; downloadProgress writes the percentage into it and
        // into the title text.
        buildProgessBer.setVisibility(View.GONE);
		buildtitle.setTextColor(getResources().getColor(R.color.pt180_gray2));
        buildProgessBer_conn.setVisibility(View.VISIBLE);
		buildButton=(Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling by tag stops the running download before the dialog closes.
				OkHttpUtils.getInstance().cancelTag(HelpFragment.this);
				// Unless the button reads the OK string, the download counts as unfinished and the
				// file is removed so the existence check in onClick won't open it later.
				if(!buildButton.getText().toString().equals(getString(R.string.selnevik_ok))){
					pdfFile.delete();
				}
				build.dismiss();
			}
		});
	}
	
	
	/**
	 * Writes the response to destFileDir/destFileName and drives the progress dialog; because the
	 * constructor opens the dialog, each new callback brings a new dialog.
	 */
	private class DownloadFileCallBack extends FileCallback {
        public DownloadFileCallBack(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
            showBuild();
            //文件下载时，可以指定下载的文件目录和文件名
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // Removing the failed file keeps onClick's existence check from treating it as a
            // finished download.
            pdfFile.delete();
            build.dismiss();
        }

        @Override
        public void onSuccess(File file, Call call, Response response) {
			// Opens pdfFile, which names the same path as file because onClick built both from the
			// same directory and name.
			display();
			build.dismiss();
        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // progress is a fraction from 0 to 1; multiplying by 10000, rounding and dividing by
            // 100 gives a percentage with two decimals, e.g. 0.12345 becomes 1235, then 12.35%.
            // The bar receives the same value truncated to 12.
            buildtitle.setText(Math.round(progress*10000)*1.0f/100 + "%");
            buildProgessBer_conn.setProgress((int)(Math.round(progress*10000)*1.0f/100));
        }
    }
	
	@Override
    public boolean onBack() {
        showToggle();
        return true;
    }
	@Override
	public void onDestroy() {
		// Aborts any download still tagged with this fragment.
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}


	private void display(){
		// display is reached both from onClick and from onSuccess, so the file is checked once
		// more before opening.
		if(pdfFile.exists()) {
			OpenPDFFile(pdfFile);//open local pdf

		}

	}

	private void OpenPDFFile(File pdf){
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//这里别忘加上使用配置
			uri= FileProvider.getUriForFile(getActivity(),"com.chuango.ox.fileprovider",pdf);
		} else {
			uri= Uri.fromFile(pdf);
		}
		Intent intent = new Intent("android.intent.action.VIEW");
		// The read grant lets the viewer open the content URI; addFlags afterwards keeps that
		// grant while adding CLEAR_TOP.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "application/pdf");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With no app able to view PDFs, the exception is swallowed and nothing opens.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

}
