/*
 * Keeps a singleton cache of the device call log, read through the content resolver. The private
 * constructor registers an observer on the call log URI, so a change there calls refresh, which
 * runs loadCallLogs on a pool thread. loadCallLogs clears and refills the shared list under the
 * instance lock, then sends a finish broadcast. searchCallLogs runs a separate filtered query that
 * leaves the cache alone, and uses contains to skip rows that match one already kept.
 */
package net.zaltatro.app.lookup;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.AppEnums;
import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Permissions;
import net.zaltatro.app.util.ThreadPoolUtil;

public class CallLogManager implements CallLogProvider {

    private static final String TAG = CallLogManager.class.getSimpleName();

    /**
     * Created lazily by getInstance; creating it also registers the content observer, so the first
     * call needs AppUtil.getAppContext to return a context.
     */
    private static CallLogManager instance = null;

    /**
     * Shared result of loadCallLogs: the same list object is returned to callers and cleared at
     * the start of every load, so a list a caller holds changes on the next refresh.
     */
    private List<CallLog2> callLogs = new ArrayList<>();

    /**
     * Optional; every call on it is guarded by a null check.
     */
    private DataChangeListener listener;

    private int pagesize = 100;

    private ContentResolver mContentResolver;

    public static CallLogManager getInstance(){
        // Locking on the class makes the null check and the creation atomic, so concurrent first
        // calls build one instance and register one observer.
        synchronized (CallLogManager.class){
            if (instance == null){
                instance = new CallLogManager();
            }
        }
        return instance;
    }

    /**
     * 通话记录改变监听
     */
    private class CallLogObserver extends ContentObserver{

        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d(TAG,"ContactObserver onChange -> " + selfChange + ", Uri -> " + uri.toString());
            // onChange runs on the main thread, because the observer's handler uses the main
            // looper; the reload runs on a pool thread, and loadCallLogs is synchronized.
            refresh();
        }
    }

    private CallLogManager(){
        mContentResolver = AppUtil.getAppContext().getContentResolver();
        // notifyForDescendants is true, so changes to single entries under the URI also trigger
        // onChange; nothing here unregisters the observer.
        mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, new CallLogObserver(new Handler(Looper.getMainLooper())));
    }

    @Override
    public void refresh() {
        // Returns at once; the list is rebuilt on a pool thread, so callLogs need not be current
        // when this returns.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                loadCallLogs();
            }
        });
    }

    /**
     * Synchronized so that a load started by the observer and one called directly cannot clear and
     * fill the shared list at the same time. Without permission, or when the query gives no
     * cursor, it returns the emptied list and skips the end notification and the broadcast.
     */
    @Override
    public synchronized List<CallLog2> loadCallLogs() {
        callLogs.clear();
        if(!Permissions.hasReadCallLog()){
            Log.e(TAG,"it has read call log permission ?");
            return callLogs;
        }
        long time = System.currentTimeMillis();
        Log.i(TAG,"prepare calllog start");

        // onItemAdded carries the start time of a load; onItemRemoved below carries the end time.
        if(listener != null){
            listener.onItemAdded(DataType.CALLLOG,System.currentTimeMillis());
        }

        if(mContentResolver == null){
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }
        // Some columns exist only from certain API levels, so the projection grows with SDK_INT;
        // the reads in the loop use the same checks, since getColumnIndex gives -1 for a column
        // not in the projection.
        List<String> params = new ArrayList<>();
        params.add(CallLog.Calls._ID);
        params.add(CallLog.Calls.CACHED_NAME);
        params.add(CallLog.Calls.NUMBER);
        params.add(CallLog.Calls.TYPE);
        params.add(CallLog.Calls.DATE);
        params.add(CallLog.Calls.DURATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            params.add(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            params.add(CallLog.Calls.CACHED_PHOTO_ID);
            params.add(CallLog.Calls.GEOCODED_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            params.add(CallLog.Calls.CACHED_PHOTO_URI);
        }

        String[] proj  = params.toArray(new String[params.size()]);

        // No selection or sort order, so every row comes back in the provider's default order.
        Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, proj, null,null,null);
        if(cursor == null){
            Log.e(TAG,"prepare calllog cursor null");
            return callLogs;
        }

        while(cursor.moveToNext()){
            CallLog2 callLog = new CallLog2();
            long id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            String formatNumber = null;
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
            long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            // These defaults stay as they are on devices below the API levels checked below.
            int photoId = -1;
            String photoUri = null;
            String location = null;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                formatNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER));
                photoId = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));
                location = cursor.getString(cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                photoUri = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI));
            }

            callLog.setId(id);
            callLog.setName(name);
            callLog.setNumber(number);
            callLog.setFormatNumber(formatNumber);
            callLog.setType(type);
            callLog.setDate(date);
            callLog.setDuration(duration);
            callLog.setPhotoId(photoId);
            callLog.setPhotoUri(photoUri);
            callLog.setLocation(location);
            callLog.setSource(AppEnums.CallLogSource.LOG_LOCAL);

            if(AppUtil.isDebug()){
                Log.d(TAG,"prepare calllog:" + callLog.toString());
            }
            callLogs.add(callLog);
        }
        cursor.close();

        // Sent only after a full load, once the cursor is closed.
        IntentUtils.sendBroadcast("BASE_ACTION_CALLLOG_FINISH");

        long now = System.currentTimeMillis();

        if(listener != null){
            listener.onItemRemoved(DataType.CALLLOG,now);
        }

        Log.i(TAG,"prepare calllog end -> calllog size:" + callLogs.size() + ", time：" + (now - time));

        return callLogs;
    }

    @Override
    public List<CallLog2> searchCallLogs(String digital){
        List<CallLog2> callLogs = null;

        long time = System.currentTimeMillis();

        callLogs = new ArrayList<>();

        // Returns an empty list, not null, without permission or for an empty query; only a null
        // cursor gives null.
        if(!Permissions.hasReadCallLog()){
            Log.e(TAG,"it has read call log permission ?");
            return callLogs;
        }

        if(mContentResolver == null){
            mContentResolver = AppUtil.getAppContext().getContentResolver();
        }

        if(TextUtils.isEmpty(digital)){
            return callLogs;
        }

        String proj [] = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER,
        };

        // Matches the text anywhere in the cached name or the number; for example "123" gives the
        // pattern %123%, which matches the number "0512345".
        String selection = CallLog.Calls.CACHED_NAME + " like ?" + " or " + CallLog.Calls.NUMBER + " like ?";
        String[] args = new String[]{"%" + digital + "%", "%" + digital + "%"};

        Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, proj, selection, args,null);

        if(cursor == null){
            Log.e(TAG,digital + " queryCalllogByDigit cursor null");
            return null;
        }

        Log.d(TAG,digital + " queryCalllogByDigit cursor size -> " + cursor.getCount());

        while(cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

            if(AppUtil.isDebug()){
                Log.d(TAG,digital + " queryCalllogByDigit -> id: " + id + " name:" + name + ", number:" + number);
            }

            CallLog2 callLog = new CallLog2(id, name, number);

            if(AppUtil.isDebug()){
                Log.d(TAG,digital + " queryCalllogByDigit -> " + callLog.toString());
            }

            // Keeps at most one row from each group that matchesCall treats as equal, keeping the
            // first in cursor order.
            if(!contains(callLogs, callLog)){
                callLogs.add(callLog);
            }
        }

        cursor.close();

        long now = System.currentTimeMillis();

        Log.d(TAG,digital + " queryCalllogByDigit -> time:" + (now - time) + ", size: " + callLogs.size());

        return callLogs;

    }

    /**
     * Treats time as seconds and builds the text from the smallest unit up, putting each nonzero
     * part at the front: 3725 gives 5s with quotient 62, then 2m with quotient 1, then 1h, so
     * "1h2m5s". 3600 gives "1h" because zero parts are left out. The loop stops once the quotient
     * drops below 1, and zero or negative input gives "0s".
     */
    public String getFormatDuration(long time){
        if(time > 0){
            StringBuilder sb = new StringBuilder();
            int[] div = new int[]{60,60,24};
            String[] unit = new String[]{"s","m","h"};
            for (int i = 0; i < unit.length; i++) {
                long mod = time % div[i];
                if(mod > 0){
                    sb.insert(0,String.valueOf(mod) + unit[i]);
                }
                time = time / div[i];
                if(time < 1){
                    break;
                }
            }
            return sb.toString();
        }
        return "0s";
    }

    /**
     * Linear scan with matchesCall, so removing duplicates from n results costs on the order of n²
     * comparisons.
     */
    public boolean contains(List<CallLog2> logs, CallLog2 item){
        for (CallLog2 log : logs) {
            if(log.matchesCall(item)){
                return true;
            }
        }
        return false;
    }
}
