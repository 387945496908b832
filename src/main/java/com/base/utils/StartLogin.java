package com.base.utils;

import android.os.SystemClock;

import com.base.database.Account;
import com.base.event.LoginMessage;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class StartLogin {
    private static StartLogin startLogin;

    /**
     * Holds at most 50 accounts. put blocks the caller while the queue is full.
     */
    private BlockingQueue<Account> jidQueue = new ArrayBlockingQueue<>(50);
    private LoginThread loginThread = new LoginThread();
    private boolean isRun = true;

    public static StartLogin getInstance() {
        if (startLogin == null) {
            startLogin = new StartLogin();
        }
        return startLogin;
    }

    public void onStartLogin(Account account) {

        StartLoginThread(account);
    }

    private void StartLoginThread(Account account) {

        // isRun is reset because a drained thread set it false. A terminated Thread cannot be
        // restarted, so a new one is made; so is one for a thread that found the queue empty and
        // is ending (isRun false), which would leave this account in the queue.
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

    private void putJidToQueue(Account account) {
        // Duplicates are judged by Account.equals.
        if (!jidQueue.contains(account)) {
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
            while (isRun) {
                // poll does not wait, so an empty queue ends the thread until the next
                // onStartLogin, which takes the same lock to see it ending.
                synchronized (StartLogin.this) {
                    account = jidQueue.poll();
                    if (account == null) {
                        shutDown();
                    }
                }

                if (account != null) {
                    SystemClock.sleep(20);
                    try {
                        String gid = account.getGid();
                        String model = account.getModel();
                        String cmdIP = account.getCmdIP();
                        String armRecord = "";

                        account.setArmRecord(armRecord);

                        // A cmdIP shorter than 4 characters marks the account offline with 0 and
                        // posts no login. A null cmdIP throws and is caught below.
                        if (cmdIP.length() < 4) {
                            account.setOnline(0);
                            continue;
                        }
                        EventBusFactory.postEvent(new LoginMessage(gid, model, cmdIP));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Queue drained: stop this thread
                    break;
                }
            }
        }
    }
}
