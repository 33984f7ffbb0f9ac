/*
 * Stand-in for the Health Connect provider (the on-device service that stores health records),
 * which this host does not have. A run installs it, grants permissions and inserts records; it
 * keeps them and aggregates them for the metrics the app asks for. The app reaches it through the
 * served client's own HealthConnectClient interface (HealthConnectManager uses it once installed).
 * Only the members the app and a run call do work.
 */
package stubs;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.aggregate.AggregateMetric;
import androidx.health.connect.client.aggregate.AggregationResult;
import androidx.health.connect.client.records.DistanceRecord;
import androidx.health.connect.client.records.HydrationRecord;
import androidx.health.connect.client.records.IntervalRecord;
import androidx.health.connect.client.records.Record;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord;
import androidx.health.connect.client.request.AggregateGroupByDurationRequest;
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest;
import androidx.health.connect.client.request.AggregateRequest;
import androidx.health.connect.client.request.ChangesTokenRequest;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.InsertRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.reflect.KClass;

public class HealthConnectProvider implements HealthConnectClient {

    private static volatile HealthConnectProvider installed;

    private final List<Record> records = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> granted = Collections.synchronizedSet(new HashSet<>());

    /** The installed provider, or null while none is (Health Connect unavailable). */
    public static HealthConnectProvider installed() {
        return installed;
    }

    public static HealthConnectProvider install() {
        installed = new HealthConnectProvider();
        return installed;
    }

    public static void uninstall() {
        installed = null;
    }

    /** What the user allows in the permission screen. */
    public void grant(Set<String> permissions) {
        granted.addAll(permissions);
    }

    private final PermissionController permissionController = new PermissionController() {
        @Override
        public Object getGrantedPermissions(Continuation<? super Set<String>> continuation) {
            return new HashSet<>(granted);
        }

        @Override
        public Object revokeAllPermissions(Continuation<? super Unit> continuation) {
            granted.clear();
            return Unit.INSTANCE;
        }
    };

    @Override
    public PermissionController getPermissionController() {
        return permissionController;
    }

    @Override
    public Object insertRecords(List<? extends Record> list, Continuation<? super InsertRecordsResponse> continuation) {
        // Granted permissions are not checked, and the ids exist only in the response, whereas
        // Health Connect throws a SecurityException without write permission and stores each
        // record under the id it returns.
        List<String> ids = new ArrayList<>();
        for (Record record : list) {
            records.add(record);
            ids.add(UUID.randomUUID().toString());
        }
        return new InsertRecordsResponse(ids);
    }

    /** Sums the records lying inside the request's time range, for each metric asked. */
    @Override
    public Object aggregate(AggregateRequest request, Continuation<? super AggregationResult> continuation) {
        // Read permissions are not checked, while Health Connect throws a SecurityException when
        // one is missing.
        TimeRangeFilter range = request.getTimeRangeFilter$connect_client_release();
        Map<String, Long> longs = new HashMap<>();
        Map<String, Double> doubles = new HashMap<>();
        synchronized (records) {
            for (AggregateMetric<?> metric : request.getMetrics$connect_client_release()) {
                for (Record record : records) {
                    IntervalRecord r = (IntervalRecord) record;
                    if (r.getStartTime().isBefore(range.getStartTime()) || r.getEndTime().isAfter(range.getEndTime())) continue;
                    Number value = valueOf(metric, r);
                    if (value instanceof Long) longs.merge(metric.getMetricKey(), (Long) value, Long::sum);
                    else if (value != null) doubles.merge(metric.getMetricKey(), (Double) value, Double::sum);
                }
            }
        }
        // The data origins are left empty, whereas Health Connect lists the apps whose records
        // went into the result.
        return new AggregationResult(longs, doubles, Collections.emptySet());
    }

    /** A record's share of a metric, in the unit the metric's result is built from. */
    private static Number valueOf(AggregateMetric<?> metric, IntervalRecord r) {
        if (metric == StepsRecord.COUNT_TOTAL && r instanceof StepsRecord) return ((StepsRecord) r).getCount();
        if (metric == SleepSessionRecord.SLEEP_DURATION_TOTAL && r instanceof SleepSessionRecord)
            return Duration.between(r.getStartTime(), r.getEndTime()).toMillis();
        if (metric == HydrationRecord.VOLUME_TOTAL && r instanceof HydrationRecord) return ((HydrationRecord) r).getVolume().getLiters();
        if (metric == TotalCaloriesBurnedRecord.ENERGY_TOTAL && r instanceof TotalCaloriesBurnedRecord)
            return ((TotalCaloriesBurnedRecord) r).getEnergy().getKilocalories();
        if (metric == DistanceRecord.DISTANCE_TOTAL && r instanceof DistanceRecord) return ((DistanceRecord) r).getDistance().getMeters();
        return null;
    }

    // Not used by the app.
    @Override public Object updateRecords(List<? extends Record> list, Continuation<? super Unit> c) { throw new UnsupportedOperationException(); }
    @Override public Object deleteRecords(KClass<? extends Record> type, List<String> ids, List<String> clientIds, Continuation<? super Unit> c) { throw new UnsupportedOperationException(); }
    @Override public Object deleteRecords(KClass<? extends Record> type, TimeRangeFilter range, Continuation<? super Unit> c) { throw new UnsupportedOperationException(); }
    @Override public <T extends Record> Object readRecord(KClass<T> type, String id, Continuation<? super androidx.health.connect.client.response.ReadRecordResponse<T>> c) { throw new UnsupportedOperationException(); }
    /**
     * This throws, whereas Health Connect returns the stored records of the requested type and
     * time range, so records inserted here can be seen only through aggregate.
     */
    @Override public <T extends Record> Object readRecords(ReadRecordsRequest<T> request, Continuation<? super androidx.health.connect.client.response.ReadRecordsResponse<T>> c) { throw new UnsupportedOperationException(); }
    @Override public Object aggregateGroupByDuration(AggregateGroupByDurationRequest request, Continuation<? super List<androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration>> c) { throw new UnsupportedOperationException(); }
    @Override public Object aggregateGroupByPeriod(AggregateGroupByPeriodRequest request, Continuation<? super List<androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod>> c) { throw new UnsupportedOperationException(); }
    @Override public Object getChangesToken(ChangesTokenRequest request, Continuation<? super String> c) { throw new UnsupportedOperationException(); }
    @Override public Object getChanges(String token, Continuation<? super androidx.health.connect.client.response.ChangesResponse> c) { throw new UnsupportedOperationException(); }
}
