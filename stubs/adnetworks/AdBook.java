// Stand-in support for the ad network SDK stand-ins (GDT, CSJ, Kuaishou, Baidu, Sigmob and OPPO, in stubs/): the
// in-process book of ads that their loads answer from, in place of the networks' ad servers. A run books ads per
// network (the union SDK's source names: gdt, tt, ks, ssp, smb, op) and code id; a load of that code id gets up to its
// count of them as the SDK's own ad objects, or the SDK's no-ad callback when none is booked (load). The stand-ins call
// their listeners on the main thread, as the SDKs do.
package adnetworks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdBook {

    /** A booked ad: what the network's ad object tells of it, and the bidding notices it got. */
    public static final class Ad {
        public final String network;
        public final String codeId;
        public String title;
        public String description = "";
        public String imageUrl = "";
        public String iconUrl = "";
        public String videoUrl = "";
        /** The ad's eCPM in cents, as the SDKs report it. */
        public int price;
        public boolean app;
        public String packageName = "";
        public String appName = "";
        /** The win and loss notices that the ad objects of this ad were sent, in order ("win:..." / "loss:..."). */
        public final List<String> notices = new CopyOnWriteArrayList<String>();

        Ad(String network, String codeId, String title, int price) {
            this.network = network;
            this.codeId = codeId;
            this.title = title;
            this.price = price;
        }

        /** Whether it is a video ad (a video URL is booked). */
        public boolean hasVideo() {
            return videoUrl != null && videoUrl.length() > 0;
        }

        /** The id of the request that brought it: one per booked ad, so a second load of it carries the same id. */
        public String requestId() {
            return network + "-" + codeId + "-" + Integer.toHexString(System.identityHashCode(this));
        }

        /** Keeps a notice that an ad object of this ad was sent: its kind and values, "kind:value:value...". */
        public void notice(String kind, Object... values) {
            StringBuilder notice = new StringBuilder(kind);
            for (Object value : values) {
                notice.append(':').append(value);
            }
            notices.add(notice.toString());
        }
    }

    /** What a load answers, on the main thread: the ads booked for it, or that none is. */
    public interface Answer {
        void booked(List<Ad> ads);

        void noAd();
    }

    private static final Map<String, List<Ad>> BOOK = new ConcurrentHashMap<String, List<Ad>>();

    private AdBook() {
    }

    /** Books an ad of the network for the code id; the run may set its other fields on the returned ad. */
    public static Ad book(String network, String codeId, String title, int price) {
        Ad ad = new Ad(network, codeId, title, price);
        String key = network + "/" + codeId;
        List<Ad> ads = BOOK.get(key);
        if (ads == null) {
            ads = new CopyOnWriteArrayList<Ad>();
            BOOK.put(key, ads);
        }
        ads.add(ad);
        return ad;
    }

    /** Up to count of the ads booked for the network's code id (all of them for a count below 1), in booking order. */
    public static List<Ad> ads(String network, String codeId, int count) {
        List<Ad> ads = BOOK.get(network + "/" + codeId);
        List<Ad> answer = new ArrayList<Ad>();
        if (ads != null) {
            for (Ad ad : ads) {
                if (count > 0 && answer.size() >= count) {
                    break;
                }
                answer.add(ad);
            }
        }
        return answer;
    }

    /**
     * A network's load of a code id: the ads booked for it now (up to count, as ads), told to the answer on the main
     * thread after the caller's own code, or noAd when none is booked.
     */
    public static void load(String network, String codeId, int count, final Answer answer) {
        final List<Ad> booked = ads(network, codeId, count);
        answer(new Runnable() {
            @Override
            public void run() {
                if (booked.isEmpty()) {
                    answer.noAd();
                } else {
                    answer.booked(booked);
                }
            }
        });
    }

    /** Forgets every booked ad. */
    public static void clear() {
        BOOK.clear();
    }

    /** Runs a listener call on the main thread, after the caller's own code, as an SDK's answer comes. */
    public static void answer(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
