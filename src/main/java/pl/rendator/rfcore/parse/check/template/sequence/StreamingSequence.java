/*
 * Yields one streaming test per quality entry, each with the fixed playback time and that entry's
 * resolution and stream URLs.
 */
package pl.rendator.rfcore.parse.check.template.sequence;

import android.util.Pair;

import java.util.List;

import pl.rendator.rfcore.parse.check.Resolution;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

/**
 * Sequence for streaming tests
 */
public class StreamingSequence extends IndexedSequence<Streaming> {

    private final List<Pair<Resolution, List<String>>> qualities;
    private final long playbackTime;

    public StreamingSequence(List<Pair<Resolution, List<String>>> qualities, long playbackTime) {
        this.qualities = qualities;
        this.playbackTime = playbackTime;
    }

    @Override
    protected int size() {
        return qualities.size();
    }

    @Override
    public Streaming next(TestCreator<Streaming> factory) {
        return createStreaming(factory);
    }

    @Override
    protected TestType typeAt(int index) {
        return TestType.STREAMING;
    }

    public Streaming createStreaming(TestCreator<Streaming> factory) {
        // The wrapper is built on each call and reads getIndex when createTest runs; super.next
        // has already advanced the index by then, so the first call picks entry 0.
        TestCreator<Streaming> f = new DelegatingTestCreator<Streaming>(factory) {

            @Override
            public Streaming createTest(TestType type) {
                Streaming test = super.createTest(type);
                // A null from the wrapped creator is passed on without applying the quality or
                // playback settings.
                if (test == null) return null;

                test.setPlaybackMaxTime(playbackTime);

                // get throws if the index is at or past the list size, so callers should check
                // hasNext first.
                Pair<Resolution, List<String>> pick = qualities.get(getIndex());
                test.setQuality(pick.first);
                test.setStreamUrls(pick.second);

                return test;
            }
        };

        return super.next(f);
    }
}
