package com.base.mqttServer;

import android.os.SystemClock;

import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.utils.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Keeps a queue of accounts to connect and one worker thread that drains it. The worker stops once
 * the queue is empty.
 */
public class StartLogin {

    private static final Log L = Log.Companion.getLog();

    private BlockingQueue<Account> jidQueue = null;
    private LoginThread loginThread = null;
    private static StartLogin startLogin = null;
    private boolean isRun = true;

    public StartLogin() {
        jidQueue = new ArrayBlockingQueue<Account>(50);
        loginThread = new LoginThread();
    }

    public static StartLogin getInstance() {
        if (startLogin == null) {
            startLogin = new StartLogin();
        }

        return startLogin;
    }

    public void onStartLogin(Account account) {
        StartLoginThread(account);
    }

    /**
     * A Thread can run only once, so a TERMINATED worker is replaced, a NEW one is started, and a
     * running one just picks up the queued account. A worker that found the queue empty (isRun
     * false) is ending, so it is replaced too; the lock keeps it from ending after this check.
     */
    private void StartLoginThread(Account account) {

        putJidToQueue(account);
        synchronized (this) {
            Thread.State state = loginThread.getState();
            boolean ending = !isRun;
            isRun = true;
            if (state == Thread.State.NEW) {
                loginThread.start();
            } else if (state == Thread.State.TERMINATED || ending) {
                loginThread = new LoginThread();
                loginThread.start();
            }
        }
    }

    /**
     * An account already waiting (by Account.equals) is not queued twice. put blocks once 50
     * accounts are waiting.
     */
    private void putJidToQueue(Account account) {

        boolean flag = jidQueue.contains(account);
        if (!flag) {
            try {
                jidQueue.put(account);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public class LoginThread extends Thread {

        private Account account;

        public void shutDown() {
            isRun = false;
        }

        @Override
        public void run() {
            super.run();

            // poll returns null on an empty queue, and shutDown then clears isRun, so the loop
            // ends rather than waiting; StartLoginThread takes the same lock to see it ending.
            while (isRun) {

                synchronized (StartLogin.this) {
                    account = jidQueue.poll();
                    if (account == null) {
                        shutDown();
                    }
                }
                if (account == null) {
                    break;
                } else {
                    SystemClock.sleep(200);
                    try {
                        String mqtt_jid = account.getGid();
                        String cmdIP = account.getCmdIP();
                        // armRecord is cleared for every dequeued account, including ones skipped
                        // below.
                        account.setArmRecord("");
                        if (mqtt_jid.equals("noDevices")) {
                            continue;
                        }
                        // A cmdIP shorter than 4 characters is stored as offline instead of
                        // connecting.
                        if (cmdIP.length() < 4) {
                            account.setOnline(0);
                            SelnevikManager.getAccountManager().updateAccount(mqtt_jid, account);
                            continue;
                        }
                        PushMsgService.onConnectMqtt(mqtt_jid, cmdIP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

}
