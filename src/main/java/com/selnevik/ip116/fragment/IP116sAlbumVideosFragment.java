/*
 * Shows a device's recorded videos as a grid of thumbnails and lets the user share or delete them.
 * A background MyTask lists the device's record folder, turns each thumbnail file name into an
 * AlbumRecord with a formatted day and time, sorts the list and starts a media scan. Back on the
 * UI thread it installs a fresh adapter and updates the videos count label on IP116sAlbumFragment.
 * Edit mode is toggled from the parent's action bar through ActionRightImage and shows checkboxes
 * plus the share/delete bar; the selection is read from static fields of Ip116sAlbumVideosAdapter.
 * A thumbnail path maps to its video by swapping its last three characters for mp4, so sharing
 * sends videos, deleting removes both files, and each confirmed deletion reloads the list with a
 * new MyTask.
 */
package com.selnevik.ip116.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.SystemUtility;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.ip116.Ip116sAlbumVideosAdapter;
import com.selnevik.ip116.bean.AlbumRecord;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own media-scanner client, so the scan callbacks below share conn and SCAN_PATH with
 * startScan.
 */
public class IP116sAlbumVideosFragment extends IP116sBaseFragment implements MediaScannerConnection.MediaScannerConnectionClient{

    private View v;
    /**
     * Bottom bar holding the share and delete buttons; hidden except while in edit mode, and made
     * translucent in initView.
     */
    private RelativeLayout albumpicShareanddel;

    private FragmentManager ftm;
    private GridView gridView;
    private static final Log LOG = Log.getLog();
    private MediaScannerConnection conn;
    /**
     * Path handed to the scanner once connected; MyTask sets it from the first entry of the raw
     * folder listing.
     */
    private String SCAN_PATH;
    private Ip116sAlbumVideosAdapter mAdapter;
    /**
     * MIME type passed with SCAN_PATH to scanFile.
     */
    private static final String FILE_TYPE = "image/*";
    private File folder;
    /**
     * List from the most recent completed load; the empty checks in delVideo and the action-bar
     * handlers read it to ignore taps when there are no videos.
     */
    private ArrayList<AlbumRecord> videoslistpath = new ArrayList<AlbumRecord>();
    /**
     * Raw folder listing from the last load, in whatever order File.list returns; written on the
     * background thread.
     */
    private String[] videosallFiles;
    private String videolistpath,deviceId;
    /**
     * Screen width in pixels, read once in onCreateView and passed to every new adapter.
     */
    private int wmWidth;
    /**
     * Most recent load task, kept so onStop can cancel it; reassigned after each confirmed
     * deletion.
     */
    private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask;
    private ImageButton share_btn;

    /**
     * True while the checkboxes and the share/delete bar are showing.
     */
    private boolean isEdit = false;
    /**
     * True means the next tap on the right-hand text selects all; reset to true whenever edit mode
     * is entered.
     */
    private boolean isSelect = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.ip116s_frag_picture_videos, null);
        ftm = getActivity().getSupportFragmentManager();
        initView();
        deviceId = getCache().getIP116DeviceId();
        WindowManager wm1 = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmWidth = wm1.getDefaultDisplay().getWidth();
        folder = new File(SystemUtility.getIP116sRecordPath(deviceId, ""));
        if (folder==null){
            return v;
        }
        // The task runs once per view creation; later reloads come only from a confirmed deletion.
        onStartTask = new MyTask().execute();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_btn: {
                List<String> mSelectedImage = Ip116sAlbumVideosAdapter.mSelectedImage;//得到选中图片的下标
                ArrayList<AlbumRecord> filesArray = Ip116sAlbumVideosAdapter.filesArray;
                List<String> videoSharePath = new ArrayList<String>();
                // length is the size of the adapter's static list, so selected positions at or
                // beyond it are skipped rather than throwing.
                int length = filesArray.size();
                for (int i = 0; i < mSelectedImage.size(); i++) {
                    int position = Integer.valueOf(mSelectedImage.get(i));
                    // When the list holds exactly one video, the first selected position is shared
                    // alone through the single-item path and the method returns without building a
                    // list.
                    if (length == 1) {
                        String filePath = filesArray.get(position).getFilePath();
                        // Swaps the last three characters for mp4, e.g. clip.png becomes clip.mp4.
                        String mp4 = filePath.subSequence(0, filePath.length() - 3) + "mp4";
                        shareSingleImage(mp4, SHARE_TYPE_VODE);
                        return;
                    }
                    if (position < length) {
                        String filePath = filesArray.get(position).getFilePath();
                        String mp4 = filePath.subSequence(0, filePath.length() - 3) + "mp4";
                        videoSharePath.add(mp4);
                    }
                }
                // An empty selection still reaches shareMultipleImage, with an empty list.
                shareMultipleImage(videoSharePath, SHARE_TYPE_VODE);
                break;
            }
            case R.id.del_btn2:
                delVideo();
                break;
        }
    }

    @Override
    public void onStop() {
        albumpicShareanddel.setVisibility(View.GONE);
        if (isEdit){
            if (mAdapter!=null){
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            isEdit = false;
        }
        // Cancelling means onPostExecute does not run, so a stopped fragment does not install an
        // adapter or change the count label.
        if (onStartTask!=null&&onStartTask.getStatus()!= AsyncTask.Status.FINISHED){
            onStartTask.cancel(true);
        }
        super.onStop();
    }

    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        if (videoslistpath!=null&&videoslistpath.size()!=0){
            final Dialog line_custom_dialog = new Dialog(getActivity(), R.style.dialog);
            line_custom_dialog.show();
            Window dialogWindow = line_custom_dialog.getWindow();
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogWindow.setContentView(R.layout.pt180_dialog_custom);
            LinearLayout background = (LinearLayout) line_custom_dialog.findViewById(R.id.dialog_background);
            TextView remind_text = (TextView) line_custom_dialog.findViewById(R.id.remind_text);
            TextView content_text = (TextView) line_custom_dialog.findViewById(R.id.content_text);
            content_text.setText(R.string.ip116s_archive_album_delete1);
            remind_text.setText(R.string.ip116s_archive_album_delete2);
            Button custom_cancel_but = (Button) line_custom_dialog.findViewById(R.id.custom_dialog_cancel);
            Button custom_ok_but = (Button) line_custom_dialog.findViewById(R.id.custom_dialog_ok);
            custom_cancel_but.setTextColor(getResources().getColor(R.color.white));
            custom_ok_but.setTextColor(getResources().getColor(R.color.toggle_offColor));
            custom_ok_but.setBackgroundResource(R.drawable.pt180_btn_share_white_selector);
            custom_cancel_but.setBackgroundResource(R.drawable.selnevik_login_btn_click);
            custom_cancel_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    line_custom_dialog.dismiss();
                }
            });

            custom_ok_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> mSelectedImage = Ip116sAlbumVideosAdapter.mSelectedImage;//得到选中视频的下标
                    // The action bar and the share/delete bar are restored before any file is
                    // touched, so the screen is back in browse mode while the reload runs.
                    IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
                    IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
                    IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
                    albumpicShareanddel.setVisibility(View.GONE);
                    IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
                    ArrayList<AlbumRecord> filesArray = Ip116sAlbumVideosAdapter.filesArray;
                    int length = filesArray.size();
                    for (int i = 0; i < mSelectedImage.size(); i++) {
                        int position = Integer.valueOf(mSelectedImage.get(i));
                        // For each in-range position both the thumbnail and the video derived from
                        // it by the mp4 suffix swap are deleted.
                        if (position < length) {
                            String filePath = filesArray.get(position).getFilePath();
                            File f = new File(filePath);
                            SystemUtility.deleteFile(f);
                            String f2 = filePath.subSequence(0, filePath.length() - 3) + "mp4";
                            File file = new File(f2);
                            SystemUtility.deleteFile(file);
                        }
                    }
                    // Reloads from disk rather than editing the list in place; the new task
                    // replaces mAdapter later, so the hideCheckbox and notify calls below act on
                    // the adapter still on screen until then.
                    onStartTask = new MyTask().execute();
                    mAdapter.hideCheckbox();
                    mAdapter.notifyDataSetChanged();
                    isEdit = false;
                    line_custom_dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void hideActionTitle() {
        albumpicShareanddel.setVisibility(View.GONE);
        if (isEdit){
            mAdapter.hideCheckbox();
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            isEdit = false;
        }
    }

    private void initView() {
        // Both buttons route to onClick; only the delete icon is tinted.
        gridView = (GridView) v.findViewById(R.id.gridView);
        albumpicShareanddel = (RelativeLayout) v.findViewById(R.id.albumpic_shareanddel); 
        albumpicShareanddel.setVisibility(View.GONE);
        albumpicShareanddel.setAlpha(0.6f);
        ImageButton del = (ImageButton) v.findViewById(R.id.del_btn2);
        del.setColorFilter(getResources().getColor(R.color.textcolot));
        del.setOnClickListener(this);
        share_btn = (ImageButton) v.findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);
    }

    public void imageBrower(int position, ArrayList<AlbumRecord> filesArray) {
        // Opens the player at position over the whole list, replacing this fragment in
        // content_frame; the back-stack entry lets Back return to the grid.
        FragmentTransaction mTransaction = ftm.beginTransaction();
        IP116sAlbumVideoPlayFragment fragment = new IP116sAlbumVideoPlayFragment(filesArray, position, filesArray.size());
        mTransaction.addToBackStack(null);
        mTransaction.replace(R.id.content_frame, fragment, "AlbumVideoPlayFragmentTag").commit();
    }

    private void startScan() {
        // Drops any earlier connection so only one connection is open at a time.
        if (conn != null) {
            conn.disconnect();
        }
        conn = new MediaScannerConnection(getActivity(), this);

        conn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // Runs once connect() completes; SCAN_PATH must already be set, which MyTask does just
        // before calling startScan.
        conn.scanFile(SCAN_PATH, FILE_TYPE);
    }

    @Override
    public void onDestroy() {
        if (conn != null) {
            conn.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects after the single scan and clears conn so onDestroy does not disconnect it
        // again.
        conn.disconnect();
        conn =null;
    }

    public void ActionCenterName() {

    }

    public void ActionRightText() {
        // Toggles between select-all and deselect-all, with the label naming what the next tap
        // will do; ignored when there are no videos.
        if (videoslistpath==null||videoslistpath.size()==0){
            return ;
        }
        isSelect = !isSelect;
        if (!isSelect){
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_deselect);
            mAdapter.selectAll();
        }else{
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_select);
            mAdapter.delectAll();
        }
        mAdapter.notifyDataSetChanged();
    }

    public void ActionRightImage() {
        // Toggles edit mode; only entering it changes the action bar, shows the checkboxes and
        // shows the bar, while the restore steps for leaving live in ActionBack, edit, onStop and
        // hideActionTitle.
        if (videoslistpath==null||videoslistpath.size()==0){
            return ;
        }
        isEdit = !isEdit;
        if (isEdit){
            IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
            mAdapter.delectAll();
            // Edit mode always starts with nothing selected, so the select flag and label are
            // reset to match.
            isSelect = true;
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_select);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_act_icon_x);
            mAdapter.showCheckbox();
            albumpicShareanddel.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void ActionBack() {
        // With no videos Back leaves at once; otherwise the first Back only leaves edit mode, and
        // a Back outside edit mode navigates away.
        if (videoslistpath==null||videoslistpath.size()==0){
            onBack();
            return;
        }
        if (isEdit){
            if (mAdapter!=null){
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            albumpicShareanddel.setVisibility(View.GONE);
            isEdit = false;
        }else {
            onBack();
        }
    }

    public void edit() {
        // Leaves edit mode if active and does nothing otherwise; the steps match the editing
        // branch of ActionBack.
        if (isEdit){
            if (mAdapter!=null){
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            albumpicShareanddel.setVisibility(View.GONE);
            isEdit = false;
        }
    }

    @Override
    public boolean onBack() {
        // Resets IP116sAlbumFragment.index to 0 and asks the main activity for fragment 0;
        // returning true reports the Back as handled.
        IP116sAlbumFragment.index = 0;
        ((IP116sMainActivity)mContext).startFragment(0);
        return true;
    }

    public void shareText() {
        // Sends a fixed plain-text message through the system share chooser.
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        textIntent.setType("text/plain");
        startActivity(Intent.createChooser(textIntent, "分享到"));
    }

    /**
     * Loads the record list off the UI thread and installs it on the UI thread; each run builds a
     * new list and a new adapter.
     */
    class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {

        @Override
        protected ArrayList<AlbumRecord> doInBackground(Void... params) {
            ArrayList<AlbumRecord> records = new ArrayList<AlbumRecord>();
            // folder.list() returns null when the folder is missing or unreadable, which yields an
            // empty list and skips the scan.
            videosallFiles = folder.list();
            if (videosallFiles != null && videosallFiles.length > 0) {
                // Walks the listing from last to first; the final order comes from the sort after
                // the loop.
                for (int i = videosallFiles.length; i > 0; i--) {
                    String fileName = videosallFiles[i - 1];
                    // Only names holding both .png and the video marker count, so each video is
                    // listed through its thumbnail; the marker is removed before parsing.
                    if (fileName.contains(".png") && fileName.contains(SystemUtility.VIDEO_FILE_NAME)) {
                        fileName = fileName.replace(SystemUtility.VIDEO_FILE_NAME, "");
                        // 排除无法识别内容文件
                        if (!(fileName.length() == 19)) {
                            // 该文件名无法解析
                        }
                        else {// year mounth date h m s
                            // The remaining 19 characters are read by fixed offsets: year 0-3,
                            // month 4-5, day 6-7, hour 9-10, minute 11-12, second 13-14; index 8
                            // and the last four characters are not read.
                            String year = fileName.substring(0, 4);
                            LOG.i("year:" + year);
                            String mounth = fileName.substring(4, 6);
                            // A leading zero is dropped from the month, e.g. 03 becomes 3 while 11
                            // stays; the day keeps its zero.
                            if (mounth.substring(0, 1).equals("0")) {
                                mounth = mounth.substring(1, 2);
                            }
                            LOG.i("month:" + mounth);
                            String date = fileName.substring(6, 8);
                            LOG.i("date:" + date);
                            String fileDay;
                            int deviceTime = mApp.getCache().getIP116DeviceTime();
                            // The device time setting picks the order: 0 gives year/month/day, 1
                            // gives month/day/year, and 2 or any other value gives day/month/year.
                            switch (deviceTime) {
                                case 0:
                                    fileDay = year + "/" +mounth + "/" + date;
                                    break;
                                case 1:
                                    fileDay = mounth + "/" +date+ "/" + year;
                                    break;
                                case 2:
                                    fileDay = date + "/" + mounth + "/" + year;
                                    break;
                                default:
                                    fileDay = date + "/" + mounth + "/" + year;
                                    break;
                            }
                            LOG.i("mDay :" + fileDay);
                            String h = fileName.substring(9, 11);
                            LOG.i("h :" + h);
                            String m = fileName.substring(11, 13);
                            LOG.i("m :" + m);
                            String s = fileName.substring(13, 15);
                            LOG.i("s :" + s);
                            String fileTime ;
                            // An hour of 00 is kept as is, otherwise a single leading zero is
                            // dropped, e.g. 07 becomes 7 and 13 stays; minutes and seconds keep
                            // their zeros.
                            if (h.substring(0, 2).equals("00")) {
                                fileTime = h + ":" + m + ":" + s;
                            } else if (h.substring(0, 1).equals("0")) {
                                h = h.substring(1, 2) ;
                                fileTime = h + ":" + m + ":" + s;
                            } else {
                                fileTime = h+":"+m+":"+s;
                            }
                            LOG.i("fileName-->:" + fileName);
                            // The path is built from the unmodified listing name, so it still
                            // carries the marker that the parsed fileName lost.
                            videolistpath = SystemUtility.getIP116sRecordPath(deviceId, videosallFiles[i - 1]);
                            AlbumRecord picRecord = new AlbumRecord();
                            picRecord.setFilePath(videolistpath);
                            picRecord.setDay(fileDay);
                            picRecord.setFileName(fileName);
                            picRecord.setTime(fileTime);
                            // Every record starts unselected.
                            picRecord.setFlag(false);
                            records.add(picRecord);
                        }
                    }

                }
                //按时间排序
                Collections.sort(records);
                // 更新
                SCAN_PATH = SystemUtility.getIP116sRecordPath(deviceId, videosallFiles[0]);
                // Called on the worker thread right after SCAN_PATH is set from videosallFiles[0],
                // the first raw entry whatever its name.
                startScan();
            }
            // The returned list is a new instance built on each run, and it is handed straight to
            // the new adapter.
            return records;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumRecord> result) {
            // Runs on the UI thread; storing result here is what the empty checks elsewhere read.
            videoslistpath = result;
            mAdapter = new Ip116sAlbumVideosAdapter(IP116sAlbumVideosFragment.this, result, getActivity(),wmWidth);
            gridView.setAdapter(mAdapter);
            int size = result.size();
            // The count is appended in parentheses only when there is at least one video, e.g.
            // five records give the label followed by (5).
            if (size>0){
                IP116sAlbumFragment.album_videos.setText(getResources().getString(R.string.ip116_archive_videos)+"("+size+")");
            }else{
                IP116sAlbumFragment.album_videos.setText(getResources().getString(R.string.ip116_archive_videos));
            }
        }
    }
}
