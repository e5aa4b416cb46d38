/*
 * Groups several LiveData so that a change in any of them emits one Group holding the source list
 * and the time of the change. Each source change posts a new Date into dateMediator, and
 * dateObserver turns that date into a posted Group. Because dateMediator is observed only while
 * this object is active, the sources are watched only then.
 */
package pl.rendator.rfcore.storage;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupedLiveData extends LiveData<GroupedLiveData.Group> {
    private final List<LiveData<?>> sources = new ArrayList<>();
    private final MediatorLiveData<Date> dateMediator = new MediatorLiveData<>();
    private final Observer<Date> dateObserver = date -> postGroup(date);

    public static class Group {
        public final List<LiveData<?>> values;
        public final Date updatedAt;

        public Group(Date updatedAt, List<LiveData<?>> sources) {
            // Keeps the live sources list itself, so sources added later also appear in groups
            // emitted earlier.
            this.values = sources;
            this.updatedAt = updatedAt;
        }

        @Override
        public String toString() {
            return "Group{" +
                    "updatedAt=" + updatedAt +
                    ", values=" + values +
                    '}';
        }
    }

    private void onSourceChanged(Object ignored) {
        dateMediator.postValue(new Date());
    }

    private void postGroup(Date date) {
        postValue(new Group(date, sources));
    }

    @Override
    protected void onActive() {
        dateMediator.observeForever(dateObserver);
    }

    @Override
    protected void onInactive() {
        dateMediator.removeObserver(dateObserver);
    }

    public void addSource(LiveData<?> source) {
        dateMediator.addSource(source, this::onSourceChanged);
        sources.add(source);
    }
}
