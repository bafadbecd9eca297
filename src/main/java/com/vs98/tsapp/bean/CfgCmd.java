/*
 * Converts objects to and from a text form made of Gson JSON wrapped in Base64, and defines the
 * object model such a configuration message maps onto. Obj2Str and Str2Obj are inverse static
 * helpers. CfgCmd itself is a container of optional sections, each a nested bean whose private
 * fields Gson fills by matching JSON key names. A section left null is omitted from the JSON by
 * Gson's default settings, so one message carries only the sections that were set.
 */
package com.vs98.tsapp.bean;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class CfgCmd {
    private static final String TAG = "CfgCmd";

    /**
     * Base64.DEFAULT pads with '=' and breaks the encoded output into lines of 76 characters.
     * Decoding uses the same flags and skips those line breaks, so the two helpers round-trip.
     */
    private static final int FLAGS = Base64.DEFAULT;

    /**
     * Serializes obj to JSON, turns the JSON into bytes and Base64-encodes them. For example, an
     * object whose only non-null field is an int result of 0 gives {"result":0}, which encodes to
     * eyJyZXN1bHQiOjB9. A null obj becomes the JSON text null.
     */
    public static <T> String Obj2Str(T obj) {
        // A fresh Gson is built on each call, so no converter state is shared between calls.
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        // getBytes() uses the platform default charset (UTF-8 on Android), the same one new String
        // uses in Str2Obj, so non-ASCII text round-trips.
        return Base64.encodeToString(json.getBytes(), FLAGS);
    }

    /**
     * Reverses Obj2Str: it Base64-decodes str, builds a String from the bytes and lets Gson map
     * that JSON onto cls. Any failure is caught, logged and reported by returning null. That
     * covers bad Base64, a null str, malformed JSON, a value of the wrong JSON type or a number
     * too large for its int field, so callers must null-check the result. JSON keys with no
     * matching field are ignored, and fields whose keys are absent keep their Java defaults: 0 for
     * numbers, null for objects and lists.
     */
    public static <T> T Str2Obj(String str, Class<T> cls) {
        // Declared outside the try so the catch block can still log it.
        String str1 = null;
        T obj = null;
        Gson gson = new Gson();
        try {
            str1 = new String(Base64.decode(str, FLAGS));
            obj = gson.fromJson(str1, cls);
        } catch (Exception e) {
            // str1 is still null if Base64 decoding failed, so a null in this log points at the
            // Base64 layer rather than at the JSON.
            Log.e(TAG, "Str2Obj:" + str1);
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Each field name is the JSON key Gson reads and writes by reflection, so renaming a field
     * changes the wire format.
     */
    private SystemBean system;
    private UpdateBean update;
    private TimeBean time;
    private VerionBean verion;
    private AccountBean account;
    private StorageBean storage;
    private StorageFormatBean storageFormat;
    private AccountAEDBean accountAED;
    private AlarmBean alarm;
    private SoundBean sound;

    public AccountBean getAccount() {
        return account;
    }

    public AccountAEDBean getAccountAED() {
        return accountAED;
    }

    public AlarmBean getAlarm() {
        return alarm;
    }

    public SoundBean getSound() {
        return sound;
    }

    public StorageBean getStorage() {
        return storage;
    }

    public StorageFormatBean getStorageFormat() {
        return storageFormat;
    }

    public SystemBean getSystem() {
        return system;
    }

    public TimeBean getTime() {
        return time;
    }

    public UpdateBean getUpdate() {
        return update;
    }

    public VerionBean getVerion() {
        return verion;
    }

    public void setAccount(AccountBean account) {
        this.account = account;
    }

    public void setAccountAED(AccountAEDBean accountAED) {
        this.accountAED = accountAED;
    }

    public void setAlarm(AlarmBean alarm) {
        this.alarm = alarm;
    }

    public void setSound(SoundBean sound) {
        this.sound = sound;
    }

    public void setStorage(StorageBean storage) {
        this.storage = storage;
    }

    public void setStorageFormat(StorageFormatBean storageFormat) {
        this.storageFormat = storageFormat;
    }

    public void setSystem(SystemBean system) {
        this.system = system;
    }

    public void setTime(TimeBean time) {
        this.time = time;
    }

    public void setUpdate(UpdateBean update) {
        this.update = update;
    }

    public void setVerion(VerionBean verion) {
        this.verion = verion;
    }

    /**
     * Holds only a nested shell object, so its JSON shape is
     * {"system":{"shell":{"msg":...,"result":...,"value":...}}}.
     */
    public static class SystemBean {
        private ShellBean shell;

        public ShellBean getShell() {
            return shell;
        }

        public void setShell(ShellBean shell) {
            this.shell = shell;
        }

        public static class ShellBean {
            private String msg;
            /**
             * An int, so it reads as 0 both when the key is missing and when it is sent as 0; the
             * two cases can't be told apart.
             */
            private int result;
            private String value;

            public String getMsg() {
                return msg;
            }

            public int getResult() {
                return result;
            }

            public String getValue() {
                return value;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setResult(int result) {
                this.result = result;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * A flat section: errMsg, result and url map directly onto keys of the update object, with no
     * nesting.
     */
    public static class UpdateBean {
        private String errMsg;
        private int result;
        private String url;

        public String getErrMsg() {
            return errMsg;
        }

        public int getResult() {
            return result;
        }

        public String getUrl() {
            return url;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * curver is read as a long, so values past the int range still parse. The other numeric fields
     * are int, and an oversized value in one of them makes Str2Obj return null.
     */
    public static class VerionBean {
        private String cloudid;
        private long curver;
        private String devid;
        private String errMsg;
        private int lang;
        private String model;
        private int odm;
        private int result;

        public String getCloudid() {
            return cloudid;
        }

        public long getCurver() {
            return curver;
        }

        public String getDevid() {
            return devid;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public int getLang() {
            return lang;
        }

        public String getModel() {
            return model;
        }

        public int getOdm() {
            return odm;
        }

        public int getResult() {
            return result;
        }

        public void setCloudid(String cloudid) {
            this.cloudid = cloudid;
        }

        public void setCurver(long curver) {
            this.curver = curver;
        }

        public void setDevid(String devid) {
            this.devid = devid;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setLang(int lang) {
            this.lang = lang;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOdm(int odm) {
            this.odm = odm;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * Unlike StorageBean, carries a single item object rather than a list, for example
     * {"item":{"name":...},"result":0}.
     */
    public static class StorageFormatBean {
        private String errMsg;
        private ItemBean item;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public ItemBean getItem() {
            return item;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class ItemBean {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * list maps a JSON array. Gson takes the element type ListBean from the field's generic
     * signature. A missing key leaves list null rather than empty, so code reading getList() must
     * handle null.
     */
    public static class StorageBean {
        private String errMsg;
        private List<ListBean> list;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class ListBean {
            private int free;
            private String name;
            private int status;
            /**
             * free and total are ints, so a JSON value above 2147483647 fails parsing and makes
             * Str2Obj return null for the whole message.
             */
            private int total;

            public int getFree() {
                return free;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public int getTotal() {
                return total;
            }

            public void setFree(int free) {
                this.free = free;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }
    }

    /**
     * Has no result or errMsg of its own; each list entry carries its own, so one reply can report
     * an outcome per entry.
     */
    public static class AccountAEDBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * The only nested bean here that implements Serializable, so an entry can be written with
         * Java serialization. All its fields are String or int, which serialize without extra
         * code.
         */
        public static class ListBean implements Serializable {
            private String errMsg;
            private int id;
            private String oper;
            private String pass;
            private int result;
            private String user;

            public String getErrMsg() {
                return errMsg;
            }

            public int getId() {
                return id;
            }

            public String getOper() {
                return oper;
            }

            public String getPass() {
                return pass;
            }

            public int getResult() {
                return result;
            }

            public String getUser() {
                return user;
            }

            public void setErrMsg(String errMsg) {
                this.errMsg = errMsg;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setOper(String oper) {
                this.oper = oper;
            }

            public void setPass(String pass) {
                this.pass = pass;
            }

            public void setResult(int result) {
                this.result = result;
            }

            public void setUser(String user) {
                this.user = user;
            }
        }
    }

    /**
     * Its nested ListBean holds only id, pass and user. Outside this class it must be named
     * AccountBean.ListBean, because StorageBean and AccountAEDBean each define a different
     * ListBean.
     */
    public static class AccountBean {
        private String errMsg;
        private List<ListBean> list;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class ListBean {
            private int id;
            private String pass;
            private String user;

            public int getId() {
                return id;
            }

            public String getPass() {
                return pass;
            }

            public String getUser() {
                return user;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setPass(String pass) {
                this.pass = pass;
            }

            public void setUser(String user) {
                this.user = user;
            }
        }
    }

    /**
     * in and out are nested objects holding one int each, for example
     * {"in":{"enable":1},"out":{"value":50}}. A bare number under either key fails parsing.
     */
    public static class SoundBean {
        private String errMsg;
        private InBean in;
        private int isset;
        private OutBean out;
        private int result;


        public String getErrMsg() {
            return errMsg;
        }

        public InBean getIn() {
            return in;
        }

        public int getIsset() {
            return isset;
        }

        public OutBean getOut() {
            return out;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setIn(InBean in) {
            this.in = in;
        }

        public void setIsset(int isset) {
            this.isset = isset;
        }

        public void setOut(OutBean out) {
            this.out = out;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class OutBean {
            private int value;

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        public static class InBean {
            private int enable;

            public int getEnable() {
                return enable;
            }

            public void setEnable(int enable) {
                this.enable = enable;
            }
        }
    }


    /**
     * zone wraps a single int, so the JSON must be {"zone":{"value":8}}; a bare number under zone
     * makes Gson throw, and Str2Obj then returns null.
     */
    public static class TimeBean {
        private String errMsg;
        private int isset;
        private int result;
        private ZoneBean zone;

        public String getErrMsg() {
            return errMsg;
        }

        public int getIsset() {
            return isset;
        }

        public int getResult() {
            return result;
        }

        public ZoneBean getZone() {
            return zone;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setIsset(int isset) {
            this.isset = isset;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setZone(ZoneBean zone) {
            this.zone = zone;
        }

        public static class ZoneBean {
            private int value;

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }
    }

    /**
     * motion groups three int fields. Gson matches names case-sensitively by default, so the key
     * must be spelled triggerSpeaker exactly.
     */
    public static class AlarmBean {
        private String errMsg;
        private int isset;
        private MotionBean motion;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public int getIsset() {
            return isset;
        }

        public MotionBean getMotion() {
            return motion;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setIsset(int isset) {
            this.isset = isset;
        }

        public void setMotion(MotionBean motion) {
            this.motion = motion;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class MotionBean {
            private int enable;
            private int level;
            private int triggerSpeaker;

            public int getEnable() {
                return enable;
            }

            public int getLevel() {
                return level;
            }

            public int getTriggerSpeaker() {
                return triggerSpeaker;
            }

            public void setEnable(int enable) {
                this.enable = enable;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setTriggerSpeaker(int triggerSpeaker) {
                this.triggerSpeaker = triggerSpeaker;
            }
        }
    }
}
