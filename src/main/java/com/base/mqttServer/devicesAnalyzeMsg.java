/*
 * Parses a device-list message, rebuilds the account manager's list from it and queues a login for
 * each accepted device. Each element of "list" becomes a new Account; recognised keys are copied
 * onto it and other keys are ignored. A device is kept only if its id has at least five characters
 * and SystemUy places it in one of three device types, each of which sets a fixed model. A kept
 * device takes its client id, model and online state from acMger's temporary account with the same
 * id, then is added and passed to StartLogin; after the loop the list is sorted and a
 * DeviceListEvent is posted.
 */
package com.base.mqttServer;

import com.base.data.CM;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.DeviceListEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.Log;
import com.base.utils.StartLogin;
import com.module.base.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class devicesAnalyzeMsg {
    /**
     * Supplies the language lookup and the string resources for default nicknames.
     */
    private PushMsgService ctx;

    private AccountManager acMger;

    private static final Log LOG = Log.Companion.getLog();
    private ArrayList<String> pt180HList = new ArrayList<String>();

    private boolean LanguageCN = false;


    public devicesAnalyzeMsg(PushMsgService ctx, AccountManager account) {
        this.ctx = ctx;
        this.acMger = account;
        LanguageCN = SystemUy.getLanguage(this.ctx).equals("cn");
    }

    public void AnalyzeMsg(String msg) {

        // The language is read again on every message, so a change to the setting made after
        // construction is seen.
        LanguageCN = SystemUy.getLanguage(ctx).equals("cn");

        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Throws JSONException if "list" is missing or is not an array; this happens before
            // the clear below, so the current account list then stays as it was.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            int nregNum = jsonArray.length();
            // The list then holds only this message's devices. If parsing fails later in the loop,
            // it keeps only the devices added so far, and no sort or event follows.
            acMger.clearAccountList();

            for (int i = 0; i < nregNum; i++) {
                // Each element is read as text and parsed again as a JSON object.
                JSONObject deviceObject = new JSONObject(jsonArray.getString(i));
                Iterator<String> it = deviceObject.keys();
                Account account = new Account();
                while (it.hasNext()) {

                    String key = it.next().toString();
                    String value = deviceObject.getString(key);

                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }

                    if (key.equals("deviceID")) {
                        account.setGid(value);
                    } else if (key.equals("deviceAlias")) {
                        account.setNickName(value);
                    } else if (key.equals("auth")) {
                        // Auth text maps admin to 0, advance to 1 and general to 2; any other
                        // value leaves the Account's default auth unchanged.
                        if (value.equals(SystemUy.AM_AUTH_ADMIN)) {
                            account.setAuth(0);
                        }
                        if (value.equals(SystemUy.AM_AUTH_ADVANCE)) {
                            account.setAuth(1);
                        }
                        if (value.equals(SystemUy.AM_AUTH_GENERAL)) {
                            account.setAuth(2);
                        }
                    } else if (key.equals("enu_modelid")) {
                        account.setModel(value);
                    } else if (key.equals("productID")) {
                        account.setProductID(value);
                    } else if (key.equals("deviceOrder")) {
                        if (value == null || value.equals("")) {
                            account.setPosition(0);
                        } else {
                            // An empty order gives position 0 and "3" gives 3. A non-numeric value
                            // throws NumberFormatException, which the JSONException handler below
                            // does not catch.
                            account.setPosition(Integer.valueOf(value));
                        }
                    } else if (key.equals("cmdDomain")) {
                        account.setCmdDomain(value);
                    } else if (key.equals("cmdIP")) {
                        account.setCmdIP(value);
                    } else if (key.equals("period")) {
                        account.setmPeriod(value);
                    } else if (key.equals("time")) {
                        account.setmTime(value);
                    } else if (key.equals("day")) {
                        account.setmDay(value);
                    }

                }
                String gid = account.getGid();
                // Short ids are skipped. For example, "1234" has four characters and is dropped
                // before any type check.
                if (gid == null || gid.length() < 5) {
                    continue;
                }
                // IP116 and OV2 devices get a default nickname only when the alias is present but
                // empty. WDB80 devices also get one when it is absent. An OV2 device is also
                // stored as the AW1 account in the cache and in the manager.
                if (SystemUy.isIP116Device(gid)) {
                    account.setModel("130");
                    if (account.getNickName() != null && account.getNickName().length() == 0)
                        account.setNickName(ctx.getResources().getString(R.string.ip116_name));
                } else if (SystemUy.isOV2Device(gid)) {
                    account.setModel("903");
                    if (account.getNickName() != null && account.getNickName().length() == 0)
                        account.setNickName(ctx.getResources().getString(R.string.app_name));
                    CM.Companion.getMCache().setAW1Gid(account.getGid());
                    acMger.setAW1Account(account);
                } else if (SystemUy.isWDB80Device(gid)) {
                    account.setModel("300");
                    if (account.getNickName() == null || account.getNickName().length() == 0)
                        account.setNickName(ctx.getResources().getString(R.string.db80_name));
                } else {
                    continue;
                }
                Account _account = null;
                String clientId = null;

                // A known device keeps the stored client id, online state and model, overriding
                // the model set above. A new device gets online state 3.
                _account = acMger.getTmpAccount(gid);
                if (_account != null) {
                    clientId = _account.getClientId();

                    int online = _account.getOnline();
                    account.setModel(_account.getModel());
                    account.setOnline(online);
                } else {
                    account.setOnline(3);
                }

                if (clientId == null) {
                    // Example: Math.random() returning 0.4237 gives "android_423700"; the number
                    // runs from 0 to 999999.
                    clientId = "android_" + (int) (Math.random() * 1000000);
                }


                account.setClientId(clientId);
                acMger.addAccount(account);
                StartLogin.getInstance().onStartLogin(account);

            }
            // Sorting and the list event happen once, only after every element has parsed.
            acMger.sortAccountList();
            EventBusFactory.getInstance().post(new DeviceListEvent(true));

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

}
