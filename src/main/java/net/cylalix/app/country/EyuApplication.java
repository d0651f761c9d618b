package net.cylalix.app.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.tauth.Tencent;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.DaoMaster;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.db.UserDao;
import net.cylalix.app.country.entity.ContactClass;
import net.cylalix.app.country.entity.ContactEducator;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.ThemeManager;

public class EyuApplication extends MultiDexApplication {
    /**
     * Set in onCreate before any other setup, so code reached from there and any later component
     * can use EyuApplication.I; it is null until the framework creates the application.
     */
    public static EyuApplication I;
    /**
     * Created on the first addActivity call; activities sit in the order they were added, so the
     * last element is the most recently registered one.
     */
    private Stack<Activity> activityStack;
    /**
     * Static state shared by getDaoMaster, initDB and getDaoSession, which all synchronize on this
     * instance; daoMaster is the master looked up last, and daoSession may still belong to an
     * earlier master until getDaoSession notices the mismatch.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    /**
     * One open master per person id, kept for the life of the process, so switching back to an
     * earlier account reuses its database instead of reopening it.
     */
    private static HashMap<String, DaoMaster> daoMap = new HashMap<String, DaoMaster>();
    private String chatingId; // 记录当前正在聊天界面的用户id
    /**
     * Created on the first getProxy call and cleared again by shutdownProxy.
     */
    private HttpProxyCacheServer proxy;

    // QQ登录
    private Tencent mTencent;
    private IWXAPI mWXApi;

    @Override
    public void onCreate() {
        super.onCreate();
        I = this;
        initImageLoader(this);
        ThemeManager.init(this);
        Log.setEnabled(false);
        QbSdk.initX5Environment(getApplicationContext(), QbSdk.WebviewInitType.FIRSTUSE_AND_PRELOAD, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.e("0912", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("0912", " onCoreInitFinished  ");
            }
        });

        // Download and install events of the X5 core are only logged; the numeric codes passed in
        // are not inspected.
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int code) {
                Log.d("0912", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int code) {
                Log.d("0912", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.d("0912", "onDownloadProgress:" + progress);

            }
        });

        QbSdk.allowThirdPartyAppDownload(true);
    }

    /**
     * Ensures the app's base directory exists and holds an empty .nomedia marker, which tells the
     * Android media scanner not to index files there; a failure to create the file is only
     * printed.
     */
    private void initFileSys() {
        File noMediaFile = new File(FileUtil.BASEPATH + File.separator + ".nomedia");;
        if (!noMediaFile.getParentFile().exists()) {
            noMediaFile.getParentFile().mkdirs();
        }
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the database only when the user is marked as logged in and the stored person id is
     * non-empty; otherwise the current master and session stay as they are, and a later
     * getDaoSession call decides what to open.
     */
    public synchronized void initDB() {
        boolean hasLogin = EyuPreference.I().getBoolean("ifhaslogin", false);
        String pId = EyuPreference.I().getPersonId();
        if (!hasLogin || TextUtils.isEmpty(pId))
            return;
        daoMaster = getDaoMaster(pId);
        daoSession = daoMaster.newSession();
    }

    /**
     * Returns the cached master for pId, or opens a database file named after pId through
     * greenDAO's DevOpenHelper, which drops and recreates all tables when the schema version
     * changes. A newly opened master first clears and drops the current session, since it refers
     * to another database. If opening fails, the exception is printed, nothing is cached and null
     * is returned. The static daoMaster field is overwritten on every call, hit or miss.
     */
    public synchronized DaoMaster getDaoMaster(String pId) {
        daoMaster = daoMap.get(pId);
        if (daoMaster == null) {
            if (daoSession != null) {
                daoSession.clear();
                daoSession = null;
            }
            try {
                DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(I, pId, null);
                daoMaster = new DaoMaster(helper.getWritableDatabase());
                daoMap.put(pId, daoMaster);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return daoMaster;
    }

    /**
     * Builds the session lazily from the stored person id, and again when that id has changed (a
     * login after a logout stores its contacts before MainActivity calls initDB). It stays null if
     * the master cannot be opened, so callers may receive null.
     */
    public synchronized DaoSession getDaoSession() {
        // The comparison is by identity with the map entry for the current id. Example: while user
        // A's session exists, logging in as B makes daoMap.get(B) null, which differs from A's
        // master, so B's database is opened here. If that open fails, master is null, the
        // exception from newSession is caught, and null is returned.
        if (daoSession == null || daoMaster != daoMap.get(EyuPreference.I().getPersonId())) {
            try {
                String pId = EyuPreference.I().getPersonId();
                DaoMaster master = getDaoMaster(pId);
                daoSession = master.newSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return daoSession;
    }

    public String getChatingId() {
        return chatingId;
    }

    public void setChatingId(String chatingId) {
        this.chatingId = chatingId;
    }

    /**
     * Configures the global ImageLoader once with ten worker threads below normal priority and a 2
     * MB LRU memory cache that keeps only one size of each image. Files are named by MD5 in the
     * app's cache directory. LIFO order makes the newest requests load first. The library's own
     * logging is switched off afterwards.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1).threadPoolSize(10)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))// LruMemoryCache是内存缓存的一个实现
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)// 缓存的最大大小
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(context)))// 将缓存的图片缓存到SD卡中
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .diskCacheFileCount(1000)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config); // 全局初始化此配置
        L.writeLogs(false);
    }

    /**
     * Caches in memory and on disk, honours EXIF orientation, and decodes with an integer sample
     * size into RGB_565, which uses two bytes per pixel and has no alpha channel.
     */
    public static DisplayImageOptions defaultOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);// 设置为RGB565比起默认的ARGB_8888要节省大量的内存
        return builder.build();
    }

    /**
     * Same caching as defaultOptions, but shows defaultImg when the URI is empty or loading fails,
     * and keeps the library's default scale type instead of IN_SAMPLE_INT.
     */
    public static DisplayImageOptions defaultOptions(int defaultImg) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.showImageForEmptyUri(defaultImg);
        builder.showImageOnFail(defaultImg);
        builder.bitmapConfig(Bitmap.Config.RGB_565);// 设置为RGB565比起默认的ARGB_8888要节省大量的内存
        return builder.build();
    }

    /**
     * Lets the caller switch memory and disk caching independently; for example false and true
     * keep large images out of memory while the downloaded file is still reused.
     */
    public static DisplayImageOptions displayOptions(boolean cacheMem, boolean cacheDish) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(cacheMem);
        builder.cacheOnDisk(cacheDish);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);// 设置为RGB565比起默认的ARGB_8888要节省大量的内存
        return builder.build();
    }

    /**
     * Chooses the loading placeholder by sender: chat_to_bg when isMe is true, for the current
     * user's own messages, and chat_from_new_bg for received ones.
     */
    public static DisplayImageOptions displayOptionsForChatImg(boolean cacheMem, boolean cacheDish, boolean isMe) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(cacheMem);
        builder.cacheOnDisk(cacheDish);
        builder.considerExifParams(true);
        if (isMe) {
            builder.showImageOnLoading(R.drawable.chat_to_bg);
        } else {
            builder.showImageOnLoading(R.drawable.chat_from_new_bg);
        }
        builder.bitmapConfig(Bitmap.Config.RGB_565);// 设置为RGB565比起默认的ARGB_8888要节省大量的内存
        return builder.build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Pushes the activity on top of the stack; the same instance added twice appears twice.
     */
    public void addActivity(Activity atv) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(atv);
    }

    /**
     * Returns the most recently added activity still on the stack.
     */
    public Activity currentActivity() {
        Activity atv = activityStack.lastElement();
        return atv;
    }

    /**
     * Finishes the top activity and removes it from the stack through the overload below.
     */
    public void finishActivity() {
        Activity atv = activityStack.lastElement();
        finishActivity(atv);
    }

    /**
     * A null argument is ignored; otherwise the first occurrence is removed from the stack before
     * finish is called.
     */
    public void finishActivity(Activity atv) {
        if (atv != null) {
            activityStack.remove(atv);
            atv.finish();
        }
    }

    /**
     * Scans from the oldest entry and finishes only the first activity whose exact class equals
     * cls, so subclasses do not match; when none matches, tmp stays null and the call does
     * nothing.
     */
    public void finishActivity(Class<?> cls) {
        Activity tmp = null;
        for (Activity atv : activityStack) {
            if (atv.getClass().equals(cls)) {
                tmp = atv;
                break;
            }
        }
        finishActivity(tmp);
    }

    public void finishAllActivity() {
        // No screen was ever opened (IM started from a service): the forced logout threw here.
        if (activityStack == null) {
            return;
        }
        // Finishes by index without removing inside the loop, so the indices stay valid. A failure
        // in one activity is swallowed so the rest are still finished, and the stack is emptied
        // only afterwards.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            try {
                if (null != activityStack.get(i)) {
                    activityStack.get(i).finish();
                }
            } catch (Exception e) {

            }
        }
        activityStack.clear();
    }

    /**
     * Writes ser to a private file of that name in internal storage, replacing earlier content.
     * Returns true only when writing and flushing succeeded; any exception, such as a
     * non-serializable member, yields false. The finally block closes both streams and swallows
     * the NullPointerException raised when a stream was never opened.
     */
    public boolean saveObject(Serializable ser, String file) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * 获取对象文件数据
     *
     * @param file     文件名称
     * @param mins     有效期：毫秒，可以不传（如果传了则判断文件缓存时间）
     * @return 序列化的对象
     */
    public Serializable readObject(String file, long... mins) {
        // Returns null at once when the file is missing or, if an age limit was passed, too old.
        if (!isExistDataCache(file, mins))
            return null;
        Serializable ser = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // The file can vanish between the existence check and this open; that
            // FileNotFoundException is swallowed and null is returned.
            fis = openFileInput(file);
            ois = new ObjectInputStream(fis);
            ser = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return ser;
    }

    /**
     * 判断缓存是否已存在
     *
     * @param cachefile
     * @return
     */
    public boolean isExistDataCache(String cachefile, long... mins) {
        boolean exist = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        // With no age argument, existence alone counts; otherwise only mins[0] is used as the
        // maximum age in milliseconds and any further values are ignored.
        boolean fileOperate = mins == null || mins.length == 0;
        if (fileOperate) {// 文件是数据操作 类型  文件只要存在，则认为已经缓存，需要时，自己删除
            return exist;
        } else {
            // Example: a file written 30000 ms ago with mins 60000 gives dur 30000 <= 60000, so it
            // counts as present; with mins 20000 it is treated as absent.
            return exist && isEffictiveData(data.lastModified(), mins[0]);
        }

    }

    /**
     * 判断缓存是否有效
     *
     * @param cacheTime
     * @return
     */
    private boolean isEffictiveData(long cacheTime, long mins) {
        // Age runs from the file's last-modified time, so a stamp later than the current clock
        // gives a negative duration and counts as fresh.
        long nowTime = System.currentTimeMillis();
        long dur = nowTime - cacheTime;
        return dur <= mins;
    }

    /**
     * 删除缓存
     *
     * @param cachefile
     * @return
     */
    public synchronized boolean delCache(String cachefile) {
        // Returns false both when the file does not exist and when the deletion fails.
        boolean isDel = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists()) {
            isDel = data.delete();
        }
        return isDel;
    }

    public String getDeviceId_2() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

    /**
     * Builds a UUID from the Android ID hash as the high 64 bits. The low 64 bits come from the
     * device id hash shifted into the upper half, ORed with the SIM serial hash. String
     * concatenation turns a null value into the text "null", which still hashes. The result keeps
     * ten hex characters of the 8-4-4-4-12 form: indices 5-6 from the first group, 9-10 from the
     * second, and 30-35, the last six of the final group.
     */
    public String getUniqueId() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        StringBuffer buffer = new StringBuffer();
        buffer.append(deviceId.substring(5, 7));
        buffer.append(deviceId.substring(9, 11));
        buffer.append(deviceId.substring(30, 36));
        return buffer.toString();
    }

    /**
     * 退出应用
     */
    public void appExit() {
        try {
            EyuPreference.I().putLong("Relative_time", 0L);
            EyuPreference.I().putBoolean("isExit", true);
            simulationHomeKeyBack();
        } catch (Exception ignored) {
        }
    }

    /**
     * 模拟Home键按后退情况
     */
    private void simulationHomeKeyBack() {
        // A MAIN intent in the HOME category brings up the launcher; FLAG_ACTIVITY_NEW_TASK is
        // needed because it starts from the application context, not from an activity.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);

    }

    /**
     * Resolves a comma-separated list of person ids to names joined by commas, in the order given.
     * Each id is looked up in the User table, and ids with no user row are skipped, so "a,b,c"
     * with no row for b yields "NameA,NameC". A user with an empty name falls back to the cached
     * contact lists in the same order as getRealName; a matching contact with no name gives the id
     * itself.
     */
    public String getMoreRealName(String personids) {
        if (TextUtils.isEmpty(personids)) {
            return "";
        } else if (personids.contains(",")) {
            String[] ids = personids.split(",");
            StringBuffer stringBuffer = new StringBuffer();
            boolean firstName = true;
            for (int i = 0; i < ids.length; i++) {
                String personid = ids[i];
                DaoSession daoSession = getDaoSession();
                UserDao userDao = daoSession.getUserDao();
                QueryBuilder<User> uQb = userDao.queryBuilder();
                uQb.where(UserDao.Properties.PersonId.eq(personid));
                List<User> uList = uQb.list();
                // ids without a local user record are skipped
                if (null != uList && uList.size() > 0) {
                    User user = uList.get(0);
                    String realname = user.getName();
                    if (TextUtils.isEmpty(realname)) {
                        String userType = EyuPreference.I().getUserType();
                        List<Contact> newContact = new ArrayList<>();
                        if (userType.equals(UserType.PARENT.toString())) {
                            ContactClass cc = (ContactClass) readObject(ContactClass.key());
                            if (cc != null) {
                                List<Contact> teacher = cc.getmTeacherList();
                                List<Contact> parent = cc.getmParentList();
                                newContact.clear();
                                newContact.addAll(teacher);
                                newContact.addAll(parent);
                            }
                        } else if (userType.equals(UserType.TEACHER.toString())) {
                            newContact.clear();

                            ContactClass cc = (ContactClass) readObject(ContactClass.key());
                            if (cc != null) {
                                List<Contact> teacher = cc.getmTeacherList();
                                List<Contact> parent = cc.getmParentList();
                                newContact.addAll(teacher);
                                newContact.addAll(parent);
                            }

                            ContactEducator ce = (ContactEducator) readObject(ContactEducator.key());
                            if (ce != null) {
                                List<Contact> principalList = ce.getmPrincipalList();
                                List<Contact> teacherList = ce.getmTeacherList();
                                List<Contact> ohterList = ce.getmOtherList();
                                newContact.addAll(teacherList);
                                newContact.addAll(principalList);
                                newContact.addAll(ohterList);
                            }

                        } else if (userType.equals(UserType.EDUCATOR.toString())) {
                            ContactEducator ce = (ContactEducator) readObject(ContactEducator.key());
                            if (ce != null) {
                                List<Contact> principalList = ce.getmPrincipalList();
                                List<Contact> teacherList = ce.getmTeacherList();
                                List<Contact> ohterList = ce.getmOtherList();
                                newContact.clear();
                                newContact.addAll(teacherList);
                                newContact.addAll(principalList);
                                newContact.addAll(ohterList);
                            }
                        }

                        for (Contact item : newContact) {
                            String pid = item.getPersonId();
                            if (!TextUtils.isEmpty(pid) && pid.equals(personid)) {
                                realname = item.getName();
                                if (TextUtils.isEmpty(realname)) {
                                    realname = personid;
                                }
                                break;
                            }
                        }
                    }
                    // firstName keeps a comma from being placed before the first appended name.
                    if (!firstName) {
                        stringBuffer.append(",");
                    }
                    firstName = false;
                    stringBuffer.append(realname);
                }
            }
            android.util.Log.d("T10", " name = " + stringBuffer.toString());
            return stringBuffer.toString();
        } else {
            return "";
        }
    }

    /**
     * 根据personid获取姓名
     *
     * @param personid
     */
    public String getRealName(String personid) {
        if (TextUtils.isEmpty(personid)) {
            return "";
        }
        String realname = personid;
        DaoSession daoSession = getDaoSession();
        UserDao userDao = daoSession.getUserDao();
        QueryBuilder<User> uQb = userDao.queryBuilder();
        uQb.where(UserDao.Properties.PersonId.eq(personid));
        List<User> uList = uQb.list();
        if (null != uList && uList.size() > 0) {
            User user = uList.get(0);
            realname = user.getName();
        }
        if (TextUtils.isEmpty(realname)) {
            // The lists searched depend on the stored user type. Parents search the class
            // teachers, then the parents. Teachers search the class lists, then the educator
            // teachers, principals and others. Educators search only the educator lists. The first
            // contact with the same id wins, so this order decides the name when an id appears
            // twice. readObject gets no age limit here, so the cache files are used however old
            // they are.
            String userType = EyuPreference.I().getUserType();
            List<Contact> newContact = new ArrayList<>();
            if (userType.equals(UserType.PARENT.toString())) {
                ContactClass cc = (ContactClass) readObject(ContactClass.key());
                if (cc != null) {
                    List<Contact> teacher = cc.getmTeacherList();
                    List<Contact> parent = cc.getmParentList();
                    newContact.clear();
                    newContact.addAll(teacher);
                    newContact.addAll(parent);
                }
            } else if (userType.equals(UserType.TEACHER.toString())) {
                newContact.clear();

                ContactClass cc = (ContactClass) readObject(ContactClass.key());
                if (cc != null) {
                    List<Contact> teacher = cc.getmTeacherList();
                    List<Contact> parent = cc.getmParentList();
                    newContact.addAll(teacher);
                    newContact.addAll(parent);
                }

                ContactEducator ce = (ContactEducator) readObject(ContactEducator.key());
                if (ce != null) {
                    List<Contact> principalList = ce.getmPrincipalList();
                    List<Contact> teacherList = ce.getmTeacherList();
                    List<Contact> ohterList = ce.getmOtherList();
                    newContact.addAll(teacherList);
                    newContact.addAll(principalList);
                    newContact.addAll(ohterList);
                }

            } else if (userType.equals(UserType.EDUCATOR.toString())) {
                ContactEducator ce = (ContactEducator) readObject(ContactEducator.key());
                if (ce != null) {
                    List<Contact> principalList = ce.getmPrincipalList();
                    List<Contact> teacherList = ce.getmTeacherList();
                    List<Contact> ohterList = ce.getmOtherList();
                    newContact.clear();
                    newContact.addAll(teacherList);
                    newContact.addAll(principalList);
                    newContact.addAll(ohterList);
                }
            }

            for (Contact item : newContact) {
                String pid = item.getPersonId();
                if (!TextUtils.isEmpty(pid) && pid.equals(personid)) {
                    realname = item.getName();
                    if (TextUtils.isEmpty(realname)) {
                        realname = personid;
                    }
                    return realname;
                }
            }
        }
        return realname;
    }

    /**
     * Creates a new Tencent client for QQ login on every call, replacing any earlier instance.
     */
    public void initQQApi() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    /**
     * Creates the QQ client on first use and reuses it afterwards.
     */
    public Tencent getTencent() {
        if (mTencent == null) {
            initQQApi();
        }
        return mTencent;
    }

    /**
     * Creates the WeChat API once, with signature checking enabled. The app id is registered only
     * when WeChat is installed, so on devices without WeChat, getWXApi returns an instance that
     * was never registered.
     */
    public void initWXApi() {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        }
        if (mWXApi.isWXAppInstalled()) {
            mWXApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    public IWXAPI getWXApi() {
        if (mWXApi == null) {
            initWXApi();
        }
        return mWXApi;
    }

    /**
     * Casts the application context to this class. The video cache proxy is built on the first
     * call and the same instance is returned afterwards, so all players share one local caching
     * server.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        EyuApplication app = (EyuApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    /**
     * Stops the proxy server and drops it, so the next getProxy call starts a fresh one; nothing
     * happens when none exists.
     */
    public static void shutdownProxy(Context context) {
        EyuApplication app = (EyuApplication) context.getApplicationContext();
        if (app.proxy != null) {
            app.proxy.shutdown();
            app.proxy = null;
        }
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }
}
