/*
 * Round-trip tests of the config-package messages. Each message is built with its Builder, written
 * through its ADAPTER into an okio Buffer, and read back. It is then compared by toString, by
 * chosen fields, and by the bytes of a second encoding. Further cases cover required-field errors
 * from build() and from decoding, an enum number with no constant, and fields the reading class
 * lacks being carried through to re-encoding. The static encode and decode helpers are also
 * imported by DeviceMessagesTest.
 */
package com.ixtavio.mobad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.heytap.nearx.a.a.e;
import com.heytap.nearx.a.a.f;
import com.heytap.nearx.a.a.g;
import com.ixtavio.mobad.config.AppConfig;
import com.ixtavio.mobad.config.Channel;
import com.ixtavio.mobad.config.ChannelAdConfig;
import com.ixtavio.mobad.config.ChannelInfo;
import com.ixtavio.mobad.config.DevId;
import com.ixtavio.mobad.config.DevInfo;
import com.ixtavio.mobad.config.DevOs;
import com.ixtavio.mobad.config.InstantInfo;
import com.ixtavio.mobad.config.LocalInfo;
import com.ixtavio.mobad.config.MarketInfo;
import com.ixtavio.mobad.config.Request;

import org.junit.Test;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;

public class ConfigMessagesTest {

    /**
     * The message is handed to the adapter's a together with a g over a fresh Buffer; draining
     * that buffer returns exactly the bytes written for this message.
     */
    static <M> ByteString encode(e<M> adapter, M message) throws IOException {
        Buffer buffer = new Buffer();
        adapter.a(new g(buffer), message);
        return buffer.readByteString();
    }

    /**
     * The bytes are copied into a new Buffer wrapped in an f, and the adapter's a reads the
     * message from it, so the caller's ByteString is left as it was.
     */
    static <M> M decode(e<M> adapter, ByteString bytes) throws IOException {
        return adapter.a(new f(new Buffer().write(bytes)));
    }

    @Test
    public void configRequestAndAnswerRoundTrip() throws IOException {
        Request request = new Request.Builder()
                .setAppId("30001").setPackageName("com.cshyl.suqkl").setPlatform(1).setSdkVerCode(421)
                .setFirstActiveTime(1700000000000L)
                .setDevInfo(new DevInfo.Builder()
                        .setDevId(new DevId.Builder().setImei("8650").setOuId("ou-1").setOuIdOpenStatus(false).setImeiType(2).build())
                        .setDevOs(new DevOs.Builder().setOsVer("14").setRomVer("ColorOS 14").setAnVer("34").build())
                        .build())
                .setMarketInfo(new MarketInfo.Builder().setVerName("9.1").setVerCode(9100).build())
                .setInstantInfo(new InstantInfo.Builder().setInstalled(true).setVersion("1.0").build())
                .setLocalInfo(new LocalInfo.Builder().setRegion("CN").setLanguage("zh").setCountry("CN").build())
                .setCurStrategyVersionCode(7L)
                .build();
        ByteString bytes = encode(Request.ADAPTER, request);
        // The adapter's a(request) must equal the encoded byte count exactly.
        assertEquals(Request.ADAPTER.a(request), bytes.size());
        Request decoded = decode(Request.ADAPTER, bytes);
        // toString covers the nested device, market, instant and local messages, so one comparison
        // checks the whole tree.
        assertEquals(request.toString(), decoded.toString());
        assertEquals("ColorOS 14", decoded.devInfo.devOs.romVer);
        assertEquals(Integer.valueOf(2), decoded.devInfo.devId.imeiType);
        // Encoding the decoded copy must give identical bytes, so nothing is lost, added or
        // reordered by a round trip.
        assertEquals(bytes, encode(Request.ADAPTER, decoded));

        ChannelInfo channel = new ChannelInfo.Builder().setChannel(Channel.UNKNOWN).setAppId("app-1").setAppKey("key-1")
                .setRewardVideoAdConfig(new ChannelAdConfig.Builder().setCacheInternal(600).build()).build();
        // Besides the root fields, one nested ad config with a single value set must survive.
        ChannelInfo decodedChannel = decode(ChannelInfo.ADAPTER, encode(ChannelInfo.ADAPTER, channel));
        assertEquals(Channel.UNKNOWN, decodedChannel.channel);
        assertEquals(Integer.valueOf(600), decodedChannel.rewardVideoAdConfig.cacheInternal);
        assertEquals(channel.toString(), decodedChannel.toString());

        AppConfig config = new AppConfig.Builder().setMaxDownloadNums(5).setDeviceIdRequired(true).setControlFlags(3).build();
        AppConfig decodedConfig = decode(AppConfig.ADAPTER, encode(AppConfig.ADAPTER, config));
        assertEquals(config.toString(), decodedConfig.toString());
    }

    @Test
    public void requiredFieldsAreChecked() throws IOException {
        try {
            // packageName and sdkVerCode are both left unset, and the exception message must name
            // both, so build() reports every missing required field at once.
            new Request.Builder().setAppId("30001").setPlatform(1).build();
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("packageName"));
            assertTrue(expected.getMessage(), expected.getMessage().contains("sdkVerCode"));
        }
        // a ChannelInfo on the wire without its appId
        ByteString noAppId = encode(Channel.ADAPTER, 1, Channel.UNKNOWN);
        // Bytes holding only tag 1 must fail to decode and name appId as missing.
        try {
            decode(ChannelInfo.ADAPTER, noAppId);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("appId"));
        }
    }

    @Test
    public void unknownEnumValueIsNotMapped() throws IOException {
        Buffer buffer = new Buffer();
        g writer = new g(buffer);
        // The number 9 is written at tag 1 and "app-1" at tag 2. Since only channel is named in
        // the failure below, tag 2 supplies appId.
        e.d_3.a(writer, 1, 9);
        e.p_3.a(writer, 2, "app-1");
        try {
            decode(ChannelInfo.ADAPTER, buffer.readByteString());
            fail();
        } catch (IllegalStateException expected) {
            // 9 names no Channel: the field stays unset (kept as an unknown field) and the required check fails
            assertTrue(expected.getMessage(), expected.getMessage().contains("channel"));
        }
        try {
            // Decoding the Channel adapter directly on 9 throws e.a_2, whose a field holds the
            // rejected number.
            decode(Channel.ADAPTER, encode(e.d_3, 9));
            fail();
        } catch (e.a_2 expected) {
            assertEquals(9, expected.a);
        }
    }

    @Test
    public void unknownFieldsSurviveDecodeAndEncode() throws IOException {
        // the device package's InstantInfo has two fields more than the config package's
        com.ixtavio.mobad.device.InstantInfo newer = new com.ixtavio.mobad.device.InstantInfo.Builder()
                .setInstalled(true).setVersion("2.0").setSdkVersion("2.1").setFirstActiveTime(11L).setDayFirstActiveTime(22L).build();
        // The device package's InstantInfo is written first, so the bytes carry fields the
        // config-package class cannot map.
        ByteString bytes = encode(com.ixtavio.mobad.device.InstantInfo.ADAPTER, newer);
        InstantInfo older = decode(InstantInfo.ADAPTER, bytes);
        assertEquals("2.0", older.version);
        // a() on the older message must be non-empty after this decode, holding what the class
        // could not map.
        assertTrue(older.a().size() > 0);
        // Re-encoding the older message must reproduce the newer bytes exactly, so the extra
        // fields are written back.
        assertEquals(bytes, encode(InstantInfo.ADAPTER, older));
        // Read with the newer class again, the field the older class never declared still holds
        // 22.
        assertEquals(Long.valueOf(22L), decode(com.ixtavio.mobad.device.InstantInfo.ADAPTER, encode(InstantInfo.ADAPTER, older)).dayFirstActiveTime);
    }

    /**
     * Writes a single value under the given tag instead of a whole message, so tests can build
     * partial or invalid messages by hand.
     */
    private static <M> ByteString encode(e<M> adapter, int tag, M value) throws IOException {
        Buffer buffer = new Buffer();
        adapter.a(new g(buffer), tag, value);
        return buffer.readByteString();
    }
}
