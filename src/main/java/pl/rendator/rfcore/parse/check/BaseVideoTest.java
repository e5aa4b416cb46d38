/*
 * Configures a streaming test from a page whose fetched text lists video qualities with their
 * addresses. The report keeps a URL and a maximum playback time as properties and holds the
 * requested resolutions as a plain field. toTest gives the qualities and maximum time to the
 * AdaptiveVideoLoader task before the parent class copies the rest. When the loader builds its
 * provider, it downloads its own URL, passed at construction, and splits and parses the text
 * through two subclass hooks. For each requested resolution it then keeps the addresses whose
 * quality label maps to it and wraps these groups in a StreamingSequence.
 */
package pl.rendator.rfcore.parse.check;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.ParseProperty;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.sequence.StreamingSequence;
import pl.rendator.rfcore.parse.check.template.sequence.TestSequence;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class BaseVideoTest<IT extends BaseVideoTest.AdaptiveVideoLoader>
        extends BaseMultiTest<IT,Streaming> {
    private final static String logTag = BaseVideoTest.class.getSimpleName();

    //region Options
    private boolean pro=false;
    // Not a persisted property. isReady reports false while this list is null or empty.
    private List<Resolution> requestedVideoQualities;
    private final ParseProperty.StringProperty url=new ParseProperty.StringProperty(this,"url");

    public void setUrl(String url) {
        this.url.setValue(url);
    }

    public String getUrl() {
        return url.getValue();
    }

    // Stored under the key "playMaxTime", which differs from the field name.
    ParseProperty.LongProperty playbackMaxTime=new ParseProperty.LongProperty(this,"playMaxTime");
    public void setPlaybackMaxTime(long playbackMaxTime) {
        this.playbackMaxTime.setValue(playbackMaxTime);
    }
    public long getPlaybackMaxTime() {
        return playbackMaxTime.getValue();
    }

    public void setHeaders(Map<String,String> headers) {
        // Headers are not kept on the report. They go straight to the task, which getTest creates
        // if needed, and readUrl later sends them with the request.
        getTest().setHeaders(headers);
    }
    //endregion

    //region Data methods
    public List<Resolution> getRequestedVideoQualities() {
        return requestedVideoQualities;
    }

    public void setRequestedVideoQualities(List<Resolution> requestedVideoQualities) {
        this.requestedVideoQualities = requestedVideoQualities;
    }


    public void setPro(boolean pro) {
        this.pro = pro;
    }


    @Override
    public boolean isReady() {
        // Returning here skips super.isReady and with it the toTest call, so the loader receives
        // no qualities until at least one resolution is requested.
        if (requestedVideoQualities==null || requestedVideoQualities.isEmpty()) return false;
        return super.isReady();
    }

    @Override
    public void toTest(IT loader) {
        // Qualities and maximum time are set on the loader before super.toTest, so they are in
        // place before the parent classes run their own copying.
        loader.setQualities(requestedVideoQualities);
        loader.setMaxTime(playbackMaxTime.getValue());
        super.toTest(loader);
    }
    //endregion


    public static class AdaptiveInfo {
        private final String qualityName;
        private final String url;

        public AdaptiveInfo(String qualityName, String url) {
            this.qualityName = qualityName;
            this.url = url;
        }

        public String getQualityName() {
            return qualityName;
        }

        public String getUrl() {
            return url;
        }
    }

    // A task that reads the quality list. The report sets qualities, maxTime and headers on it
    // before getProvider runs, and getProvider fills adaptiveInfos.
    public static abstract class AdaptiveVideoLoader
            extends BaseMultiTest.MultiTestTask<Streaming> {
        private final String url;
        private List<BaseVideoTest.AdaptiveInfo> adaptiveInfos;
        private List<Resolution> qualities;
        private long maxTime;
        private Map<String,String> headers;

        protected AdaptiveVideoLoader(String url) {
            this.url=url;
        }

        public void setMaxTime(long playbackMaxTime) {
            this.maxTime=playbackMaxTime;
        }

        public void setQualities(List<Resolution> qualities) {
            this.qualities = qualities;
        }

        public void setHeaders(Map<String,String> headers) {
            this.headers=headers;
        }



        /**
         * Splits the downloaded text into per-quality entries. Returning null makes
         * parseAdaptiveInfo return null.
         */
        protected abstract List<String> splitAdaptiveInfo(String adaptiveInfo);

        /**
         * Turns one entry into a quality name and address. Returning null drops the entry.
         */
        protected abstract BaseVideoTest.AdaptiveInfo parseAdaptiveEntry(String entry);

        /**
         * Przekształca pobraną odpowiedź na listę obiektów z informacją o jakości i adresie.
         * Zwraca null, gdy odpowiedzi nie udało się podzielić na wpisy.
         *
         * @param adaptiveInfo  treść pobrana z adresu
         */
        protected List<BaseVideoTest.AdaptiveInfo> parseAdaptiveInfo(String adaptiveInfo) {
            List<String> entries = splitAdaptiveInfo(adaptiveInfo);
            if (entries==null) {
                Logs.info(logTag,"Adaptive info is null");
                return null;
            }

            ArrayList<BaseVideoTest.AdaptiveInfo> qualities = new ArrayList<>();
            for(String entry:entries) {
                BaseVideoTest.AdaptiveInfo quality = parseAdaptiveEntry(entry);
                // Entries that parse to null are left out, so the list can be empty even when
                // splitting succeeded.
                if (quality!=null) qualities.add(quality);
            }
            return qualities;
        }

        /**
         * Returns the whole body as one string, or null on any IOException. readLine strips line
         * terminators, so a body of "a", newline, "b" comes back as "ab".
         */
        private String readUrl(URL url) {
            Logs.info(logTag,"Reading "+url);
            if (url == null) return null;

            StringBuffer response = new StringBuffer();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 10000 ms. Redirects are followed, and any
                // headers set through setHeaders are sent.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setInstanceFollowRedirects(true);
                if (headers!=null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) response.append(line);
            } catch (IOException e) {
                Logs.info(logTag,"Failed to open url: ",e);
                return null;
            } finally {
                // The connection is closed on both the success and the failure path.
                if (connection!=null) connection.disconnect();
            }

            return response.toString();
        }

        /**
         * Collects the addresses whose label maps through Resolution.fromLabel to the given
         * quality, keeping list order. It returns an empty list when adaptiveInfos is null, for
         * example after splitting failed.
         */
        private List<String> urlsFor(Resolution quality) {
            List<String> result=new ArrayList<>();
            if (adaptiveInfos==null) return result;

            for (BaseVideoTest.AdaptiveInfo info:adaptiveInfos) {
                if (Resolution.fromLabel(info.getQualityName())==quality) result.add(info.getUrl());
            }
            return result;
        }

        @Override
        public boolean isReady() {
            // A loader without a URL is never ready, whatever the parent class reports.
            if (url==null) return false;
            return super.isReady();
        }

        //region Provider
        @Override
        protected TestSequence<Streaming> getProvider(TestCreator<Streaming> creator) {
            URL url;
            try {
                // A malformed URL, or a failed download below, yields a null provider instead of
                // an exception.
                url = new URL(this.url);
            } catch (MalformedURLException e) {
                Logs.info(logTag,"Wrong url ",e);
                return null;
            }
            String videoInfo=readUrl(url);
            if (videoInfo==null) return null;

            List<Pair<Resolution,List<String>>> groupQualities = new ArrayList<>();
            adaptiveInfos = parseAdaptiveInfo(videoInfo);
            // qualities must already be set, which toTest does. Groups follow the order of the
            // requested list, and resolutions with no matching address are left out.
            for (Resolution quality:qualities) {
                List<String> urls=urlsFor(quality);
                Logs.info(logTag,"Quality: "+quality+" -> "+urls.size());
                if (!urls.isEmpty()) groupQualities.add(new Pair<>(quality, urls));
            }

            // The group list may be empty when no requested resolution matched any listed quality.
            return new StreamingSequence(groupQualities,maxTime);

        }
    }
}
