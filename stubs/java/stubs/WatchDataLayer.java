/*
 * Stand-in for the Wear OS data layer of Google Play services (Wearable.getDataClient and the
 * message delivery to a WearableListenerService), which needs Google Play services that this host
 * lacks. It is the served DataClient, subclassed: it keeps each data item the app puts, by path,
 * as the connected watch receives it, and hands the watch's messages to the app's listener
 * service. WearDataSyncHelper uses it where Google Play services is missing. Only the members the
 * app and a run call do work.
 */
package stubs;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WatchDataLayer extends DataClient {

    private static WatchDataLayer instance;
    private final Map<String, DataMap> items = new ConcurrentHashMap<>();

    private WatchDataLayer(Context context) {
        super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    public static synchronized WatchDataLayer getInstance(Context context) {
        if (instance == null) instance = new WatchDataLayer(context.getApplicationContext());
        return instance;
    }

    /** The data the watch last received at this path, or null. */
    public DataMap getDataMap(String path) {
        return items.get(path);
    }

    /** A message from the watch, delivered as Google Play services delivers it to the app's service. */
    public static void sendMessage(WearableListenerService service, String path, byte[] data) {
        service.onMessageReceived(new MessageEvent() {
            @Override public int getRequestId() { return 0; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return data; }
            @Override public String getSourceNodeId() { return "watch"; }
        });
    }

    @Override
    public Task<DataItem> putDataItem(PutDataRequest request) {
        items.put(request.getUri().getPath(), DataMap.fromByteArray(request.getData()));
        return Tasks.forResult(new Item(request.getUri(), request.getData()));
    }

    private static class Item implements DataItem {
        private final Uri uri;
        private byte[] data;

        Item(Uri uri, byte[] data) { this.uri = uri; this.data = data; }
        @Override public Uri getUri() { return uri; }
        @Override public byte[] getData() { return data; }
        @Override public DataItem setData(byte[] data) { this.data = data; return this; }
        @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        @Override public DataItem freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    // Not used by the app.
    @Override public Task<DataItem> getDataItem(Uri uri) { throw new UnsupportedOperationException(); }
    @Override public Task<DataItemBuffer> getDataItems() { throw new UnsupportedOperationException(); }
    @Override public Task<DataItemBuffer> getDataItems(Uri uri) { throw new UnsupportedOperationException(); }
    @Override public Task<DataItemBuffer> getDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
    @Override public Task<Integer> deleteDataItems(Uri uri) { throw new UnsupportedOperationException(); }
    @Override public Task<Integer> deleteDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
    @Override public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) { throw new UnsupportedOperationException(); }
    @Override public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) { throw new UnsupportedOperationException(); }
    @Override public Task<Void> addListener(OnDataChangedListener listener) { throw new UnsupportedOperationException(); }
    @Override public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
    @Override public Task<Boolean> removeListener(OnDataChangedListener listener) { throw new UnsupportedOperationException(); }
}
