/*
 * Represents a measurement server stored as a Parse object, with a name, an address, separate
 * latency, upload and download ports, and a numeric type id, each held in a ParseProperty built
 * with this object. TargetType turns a target into configured test objects: it takes each test
 * from Util.instance and points it at the target's address and the matching port. init builds a
 * fixed set of targets with preset object ids plus one server group. The public static fields stay
 * null until init runs, and each call replaces them with new instances.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import java.util.ArrayList;
import java.util.List;

import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.tests.NamedTask;
import pl.rendator.rfcore.tests.RateMeasurable;
import pl.rendator.rfcore.tests.TransferStats;
import pl.rendator.rfcore.tests.UploadConfig;
import pl.rendator.rfcore.b.handshake.PingTest;
import pl.rendator.rfcore.speedtest.probe.UdpPingTest;
import pl.rendator.rfcore.speedtest.probe.UpDownTest;

/**
 * The annotation registers this subclass under the Parse class name that PARSE_CLASS_NAME repeats
 * for use in code.
 */
@ParseClassName("Target")
public class Target extends BaseParseObject {

  public static final String PARSE_CLASS_NAME = "Target";

  /**
   * This field and the three below are null until init runs.
   */
  public static Target TILETON_TARGET;

  public static Target ALKOO_TARGET;

  /**
   * init assigns the same instance to both DEFAULT_TARGET and TILETON_TCP_TARGET.
   */
  public static Target DEFAULT_TARGET;

  public static Target TILETON_TCP_TARGET;

  /**
   * A list of server groups. init fills a single group whose first two entries are the very
   * instances held in TILETON_TCP_TARGET and ALKOO_TARGET.
   */
  public static List<List<Target>> SERVERS;

  /**
   * Each property is built with this object and a key string, and the getters below read their
   * values through these properties.
   */
  private final ParseProperty.StringProperty name = new ParseProperty.StringProperty(this, "name");
  private final ParseProperty.StringProperty address = new ParseProperty.StringProperty(this, "address");
  private final ParseProperty.IntegerProperty latencyPort = new ParseProperty.IntegerProperty(this, "latencyPort");
  private final ParseProperty.IntegerProperty uploadPort = new ParseProperty.IntegerProperty(this, "uploadPort");
  private final ParseProperty.IntegerProperty downloadPort = new ParseProperty.IntegerProperty(this, "downloadPort");
  private final ParseProperty.IntegerProperty type = new ParseProperty.IntegerProperty(this, "type");

  /**
   * Uses one port for all three roles; for example, port 8080 gives latency, upload and download
   * ports of 8080.
   */
  private static Target create(String objectId, TargetType type, String name, String address, int port) {
    return create(objectId, type, name, address, port, port, port);
  }

  /**
   * Sets the object id locally and stores the type as its numeric id, which getType later maps
   * back through TargetType.fromId.
   */
  private static Target create(String objectId, TargetType type, String name, String address,
                               int latencyPort, int uploadPort, int downloadPort) {
    Target t = new Target();
    t.setObjectId(objectId);
    t.name.setValue(name, false);
    t.address.setValue(address, false);
    t.latencyPort.setValue(latencyPort, false);
    t.uploadPort.setValue(uploadPort, false);
    t.downloadPort.setValue(downloadPort, false);
    t.type.setValue(type.getId(), false);
    return t;
  }

  public static void init() {
      // This target splits its ports: latency and distance tests go to 5005, while upload and
      // download use 80.
      TILETON_TARGET = create("C65SQd7mNL", TargetType.TILETON, "(PL) Primary Server", "203.0.113.10", 5005, 80, 80);
      ALKOO_TARGET = create("SjTjWWlb0e", TargetType.ALKOO, "(IT) Milano", "speedtestmi1.telecomitalia.it", 8080);
      DEFAULT_TARGET = TILETON_TCP_TARGET = create("rWZKoNS0TL", TargetType.TILETON_TCP, "(PL) Primary Server TCP", "203.0.113.11", 8888);

      // A new list replaces any earlier one, so calling init again does not append duplicate
      // groups.
      SERVERS = new ArrayList<>();

      List<Target> group1 = new ArrayList<>();
      group1.add(TILETON_TCP_TARGET);
      group1.add(ALKOO_TARGET);
      group1.add(create("QSKs3f3lS1", TargetType.ALKOO, "(IN) Kolkata", "speedtestkol.vodafone.ind.in", 8080));
      group1.add(create("N7Zm07E53s", TargetType.ALKOO, "(TR) Ankara", "speedtest.vodafone.com.tr", 8008));
      group1.add(create("OxNX6EJaSP", TargetType.ALKOO, "(RU) Moscow", "speedtest.moscow.megafon.ru", 8080));
      group1.add(create("U8lwFA72Qq", TargetType.ALKOO, "(US) Albuquerque, NM", "speedtest3.brownrice.com", 8080));
      group1.add(create("0g1D8euahr", TargetType.ALKOO, "(BR) Campo Bom", "speedtest1.cleannet.com.br", 8080));
      SERVERS.add(group1);
  }


  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Target)) {
      return false;
    }
    if (address == null) {
      return false;
    }
    return address.equals(((Target) obj).getAddress());
  }

  /**
   * Each test getter dispatches on the stored type id through TargetType, so a target with an
   * unrecognised id builds TILETON tests.
   */
  public RateMeasurable getDistanceTest() {
    return getType().createDistanceTest(this);
  }

  public String getAddress() {
    return address.getValue();
  }

  public int getDownloadPort() {
    return downloadPort.getValue();
  }

  public NamedTask getDownloadTest() {
    return getType().createDownloadTest(this);
  }

  public int getLatencyPort() {
    return latencyPort.getValue();
  }

  public TransferStats getLatencyTest() {
    return getType().createLatencyTest(this);
  }

  public String getName() {
    return name.getValue();
  }

  /**
   * fromId falls back to TILETON; for example, a stored id of 7 matches no constant and gives
   * TILETON.
   */
  public TargetType getType() {
    return TargetType.fromId(type.getValue());
  }

  public int getUploadPort() {
    return uploadPort.getValue();
  }

  public UploadConfig getUploadTest() {
    return getType().createUploadTest(this);
  }

  @Override
  public String toString() {
    return name.getValue();
  }

  /**
   * Each constant overrides all four factory methods. Distance and latency tests use the latency
   * port, while download and upload tests use their own ports.
   */
  public enum TargetType {
    TILETON(0) {
      // Distance tests in all three types set the same sample size, warmup bytes, warmup time and
      // elapsed time; ALKOO and TILETON_TCP also set one ping per round.
      @Override
      public RateMeasurable createDistanceTest(Target target) {
        UdpPingTest test = Util.instance.getDetector();
        test.setTarget(target.getAddress());
        test.setPort(target.getLatencyPort());
        test.setSampleSize(10);
        test.setWarmupBytes(20000);
        test.setWarmupTime(3000000);
        test.setElapsedTime(10000000L);
        return test;
      }

      // Only the address and port are set; every other setting stays as the object returned by
      // getDetector holds it, the same getter that createDistanceTest uses.
      @Override
      public TransferStats createLatencyTest(Target target) {
        UdpPingTest test = Util.instance.getDetector();
        test.setTarget(target.getAddress());
        test.setPort(target.getLatencyPort());
        return test;
      }

      // TILETON and TILETON_TCP both take their download and upload tests from getHttpGetTest and
      // getHttpPostTest.
      @Override
      public NamedTask createDownloadTest(Target target) {
        NamedTask test = Util.instance.getHttpGetTest();
        test.setTarget(target.getAddress());
        test.setPort(target.getDownloadPort());
        return test;
      }

      @Override
      public UploadConfig createUploadTest(Target target) {
        UploadConfig test = Util.instance.getHttpPostTest();
        test.setTarget(target.getAddress());
        test.setPort(target.getUploadPort());
        return test;
      }
    },
    /**
     * Uses PingTest objects for distance and latency, and the download and upload handshake
     * objects for transfers.
     */
    ALKOO(1) {
      @Override
      public RateMeasurable createDistanceTest(Target target) {
        PingTest test = Util.instance.getPingTest();
        test.setTarget(target.getAddress());
        test.setPort(target.getLatencyPort());
        test.setSampleSize(10);
        test.setWarmupBytes(20000);
        test.setWarmupTime(3000000);
        test.setElapsedTime(10000000L);
        test.setPingsPerRound(1);
        return test;
      }

      // Latency uses three pings per round, whereas the distance test uses one.
      @Override
      public TransferStats createLatencyTest(Target target) {
        PingTest test = Util.instance.getPingTest();
        test.setTarget(target.getAddress());
        test.setPort(target.getLatencyPort());
        test.setPingsPerRound(3);
        return test;
      }

      @Override
      public NamedTask createDownloadTest(Target target) {
        NamedTask test = Util.instance.getDownloadHandshake();
        test.setTarget(target.getAddress());
        test.setPort(target.getDownloadPort());
        return test;
      }

      @Override
      public UploadConfig createUploadTest(Target target) {
        UploadConfig test = Util.instance.getUploadHandshake();
        test.setTarget(target.getAddress());
        test.setPort(target.getUploadPort());
        return test;
      }
    },
    /**
     * Matches ALKOO's distance and latency settings but on UpDownTest objects, and matches TILETON
     * for transfers.
     */
    TILETON_TCP(2) {
      @Override
      public RateMeasurable createDistanceTest(Target target) {
        UpDownTest test = Util.instance.getUpDownTest();
        test.setTarget(target.getAddress());
        test.setPort(target.getLatencyPort());
        test.setSampleSize(10);
        test.setWarmupBytes(20000);
        test.setWarmupTime(3000000);
        test.setElapsedTime(10000000L);
        test.setPingsPerRound(1);
        return test;
      }

      @Override
      public TransferStats createLatencyTest(Target target) {
        UpDownTest test = Util.instance.getUpDownTest();
        test.setTarget(target.getAddress());
        test.setPort(target.getLatencyPort());
        test.setPingsPerRound(3);
        return test;
      }

      @Override
      public NamedTask createDownloadTest(Target target) {
        NamedTask test = Util.instance.getHttpGetTest();
        test.setTarget(target.getAddress());
        test.setPort(target.getDownloadPort());
        return test;
      }

      @Override
      public UploadConfig createUploadTest(Target target) {
        UploadConfig test = Util.instance.getHttpPostTest();
        test.setTarget(target.getAddress());
        test.setPort(target.getUploadPort());
        return test;
      }
    };
    /**
     * The numeric id stored in a Target's type property; fromId finds a constant by scanning
     * values() in order.
     */
    private final int id;

    TargetType(int id) {

      this.id = id;
    }

    public static TargetType fromId(int id) {
      for (TargetType type : values()) {
        if (type.id == id) {
          return type;
        }
      }
      return TILETON;
    }

    public int getId() {
      return id;
    }

    public abstract RateMeasurable createDistanceTest(Target target);

    public abstract TransferStats createLatencyTest(Target target);

    public abstract NamedTask createDownloadTest(Target target);

    public abstract UploadConfig createUploadTest(Target target);
  }
}
