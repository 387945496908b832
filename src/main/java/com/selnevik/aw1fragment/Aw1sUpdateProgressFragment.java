/*
 * A firmware update progress screen with a round progress bar, a status line, a pulsing image and
 * a result dialog. The fragment registers on the event bus in onCreate and unregisters in
 * onDestroy. JSON responses with cmd 1001 carry an ota_up state: 2 starts a slow fill with
 * "downloading" text, 3 marks the download finished, 1 clears that mark, and 0 after a finish
 * starts a fast fill with "installing" text. Each fill runs on its own worker thread that steps
 * the shared progress to 100 and then posts a one-time result dialog. The screen is kept on from
 * onCreateView until onDestroy.
 */
package com.selnevik.aw1fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.fragment.SelnevikBaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Aw1sUpdateProgressFragment extends SelnevikBaseFragment {
    private RoundProgressBar roundProgressBar;
    /**
     * Shared between the UI thread and the fill threads, and changed only inside a block
     * synchronized on the fragment. It rises from 0 to at most 100 and is never lowered. If
     * downloading stopped at 40, the installing fill carries on from 41.
     */
    private int progress = 0;
    private TextView insta_tv;
    private FragmentManager ftm;
    private String currentGid;
    private View view;
    private RelativeLayout group;
    private Handler handler;
    private ImageView mImageView;
    /**
     * Fades imageView1 from opaque to clear and back over 3000 ms, then reposts itself after 3000
     * ms. The pulses therefore follow each other back to back until onDestroy removes the
     * callback.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            mImageView = (ImageView) view.findViewById(R.id.imageView1);
            ObjectAnimator mObjectAnimatorAlpha = ObjectAnimator
                    .ofFloat(mImageView, "alpha", 1, 0, 1);
            mObjectAnimatorAlpha.setDuration(3000);
            mObjectAnimatorAlpha.start();

            handler.postDelayed(this, 3000);
        }
    };
    private ImageButton actionok;
    private Dialog build;
    /**
     * Set on the first showBuild, so only one result dialog appears even if several fill threads
     * reach 100.
     */
    private boolean isComplete = false;
    /**
     * Set by ota_up 3 and cleared by ota_up 1. It allows the installing fill and decides between
     * the complete and failed result text.
     */
    private boolean isFinish=false;
    private String minstalling;
    private String mdownloading;
    private int indexMax;
    private TextView menu_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_fragment_update_progress, null);
        // Keeps the screen awake during the update; onDestroy clears the flag.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
 
        initView();

        return view;
    }

    private void initActionTitle() {
    	hideActionTitle();
    }

    public void onResume() {// 这个方法要注意，渐变动画需要从第一次不透明开始，因此，start要放在重复动作方法的前面，否则就会出现，闪烁，或者跳跃。
        super.onResume();
        currentGid = getCache().getAW1Gid();
        // The handler is created here, so onDestroy depends on onResume having run. The first
        // pulse starts 1000 ms after resume.
        handler = new Handler();
        handler.postDelayed(runnable, 1000);
        mdownloading=getResources().getString(R.string.ip116_set_other_update_downloading);
        minstalling=getResources().getString(R.string.ip116_set_other_update_installing);
    }

    private void initView() {
        LinearLayout root_ll = (LinearLayout) view.findViewById(R.id.root_ll);
        root_ll.setBackgroundResource(R.color.selnevik_login_bg);
        insta_tv = (TextView) view.findViewById(R.id.textView3);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        roundProgressBar.setOnClickListener(this);
        roundProgressBar.setProgress(progress);
        roundProgressBar.setCricleProgressColor(Color.parseColor("#CC2DD0E9"));
        roundProgressBar.setRoundWidth(6);
        insta_tv.setText(R.string.selnevik_process_connecting);
        ((TextView) view.findViewById(R.id.textView1)).setText(getResources().getString(R.string.aw1s_other_update_progress));
    }

    /**
     * Parses the event text as JSON and acts only on cmd 1001. Missing keys or malformed text
     * raise JSONException, which is printed while all state stays unchanged.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String mResult= event.getMsg();
        try {
            JSONObject json=new JSONObject(mResult);
            int cmd=json.getInt("cmd");
            JSONObject msg=(JSONObject)json.get("msg");
            if(cmd==1001){
                int ota_up=msg.getInt("ota_up");
                // ota_up 0 is ignored unless a 3 came first. When it counts, the 200 ms step fills
                // 100 steps in about 20 seconds.
                if(ota_up==0&&isFinish){
                    updateProgress(200);
                    insta_tv.setText(minstalling+"...");
                }else if(ota_up==1){
                    isFinish=false;
                }else if(ota_up==2){
                    // Downloading uses 1200 ms per step, so a fill from 0 takes about 120 seconds.
                    updateProgress(1200);
                    insta_tv.setText(mdownloading+"...");
                }else if(ota_up==3){
                    isFinish=true;
                }
                  
            }
        } catch (JSONException e) {
            
            e.printStackTrace();
        }

    }

    /**
     * Each call starts a new thread. Threads running at once share progress, each value from 1 to
     * 100 is claimed by exactly one of them, and together they fill faster.
     */
    private void updateProgress(final int delay) { 
        new Thread(new Runnable() {
            @Override
            public void run() { 
                while (true) {
                    int current;
                    synchronized (Aw1sUpdateProgressFragment.this) {
                        // The check and the increment sit in one synchronized block, so no thread
                        // can push progress past 100.
                        if (progress >= 100) {
                            break;
                        }
                        progress = progress + 1;
                        current = progress;
                    }
                    roundProgressBar.setProgress(current);
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Every thread that leaves the loop sees 100 here and posts a dialog request;
                // isComplete in showBuild lets only the first one through.
                if(progress == 100){
                    roundProgressBar.setProgress(100);
                    // The dialog must be built on the UI thread, not this worker thread. It goes
                    // through the ring's view, so a thread that ends after the screen has closed
                    // posts nothing that would run on a detached fragment.
                    roundProgressBar.post(new Runnable() {
                        
                        @Override
                        public void run() {

                            String state="";
                            // Reports complete only when the memory cache holds an entry under the
                            // gid followed by "ota_up" and the download was marked finished.
                            // Otherwise it reports failed.
                            if(mApp.getMemoryCache().get(mApp.getCache().getAW1Gid()+"ota_up")!=null&&isFinish){
                                state=getString(R.string.aw1s_other_update_result_complete);
                            }else{
                                state=getString(R.string.aw1s_other_update_result_failed);
                            }
                            showBuild(state);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns at once after the first call. The window is set to full width and wrap height after
     * show(), and outside touches do not close it.
     */
    private void showBuild(String mstate) {
        if(isComplete){
            return ;
        }
        if(build!=null){
            build.dismiss();
        }
        isComplete = true;
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setContentView(R.layout.selnevik_pushmsg_dialog);
        build.setCanceledOnTouchOutside(false);

        TextView swTextView = (TextView) build.findViewById(R.id.pushmsg_name);
        TextView pw = (TextView) build.findViewById(R.id.pushmsg_time);
        swTextView.setText(R.string.selnevik_reminder);
        swTextView.setTextSize(18);
        swTextView.getPaint().setFakeBoldText(true);
        pw.setText(mstate);

        Button noticeCanC = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        noticeCanC.setText(R.string.selnevik_ok);
        noticeCanC.setOnClickListener(new View.OnClickListener() {

            // OK closes the dialog and leaves the screen by popping the back stack.
            @Override
            public void onClick(View v) {
                build.dismiss();
                onDestroy();
                getFragmentManager().popBackStack();            
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Taps on the progress ring have no action.
        case R.id.roundProgressBar:
            break;
        }

    }

    public void onEvent(final EventMessage mEventMessage) {
    }

    @Override
    public void onStop(){
        // Closes the dialog along with the screen. isComplete stays true, so the dialog is not
        // shown again.
        super.onStop();
        if(build!=null){
            build.dismiss();
        }
    }
    @Override
    public void onDestroy() {
        // Stops the pulse loop, clears the keep-screen-on flag and removes this fragment from the
        // event bus.
        handler.removeCallbacks(runnable);
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBusFactory.getInstance().unregister(this);
        super.onDestroy();
    }
}
