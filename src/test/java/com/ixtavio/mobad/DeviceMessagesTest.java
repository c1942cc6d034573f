/*
 * Round-trips the device-package messages through the encode and decode helpers shared from
 * ConfigMessagesTest. It covers a nested device description, a control answer and an interaction
 * sensor setting. All three are checked by toString; the device description is also checked by
 * chosen nested fields and by identical bytes on a second encoding. These builders are named after
 * their message (DevInfoBuilder and so on), except InteractionSensor.Builder.
 */
package com.ixtavio.mobad;

import static com.ixtavio.mobad.ConfigMessagesTest.decode;
import static com.ixtavio.mobad.ConfigMessagesTest.encode;
import static org.junit.Assert.assertEquals;

import com.ixtavio.mobad.device.ControlResponse;
import com.ixtavio.mobad.device.DevGps;
import com.ixtavio.mobad.device.DevId;
import com.ixtavio.mobad.device.DevInfo;
import com.ixtavio.mobad.device.DevOs;
import com.ixtavio.mobad.device.DevScreen;
import com.ixtavio.mobad.device.DevStatus;
import com.ixtavio.mobad.device.InteractionSensor;

import org.junit.Test;

import java.io.IOException;

import okio.ByteString;

public class DeviceMessagesTest {

    @Test
    public void deviceDescriptionAndControlAnswerRoundTrip() throws IOException {
        DevInfo info = new DevInfo.DevInfoBuilder()
                .setDevId(new DevId.DevIdBuilder().setOaId("oaid-1").setOuId("ou-7").setImeiType(1).setOsId("os-13").build())
                .setDevOs(new DevOs.DevOsBuilder().setOsVer("14").setAnVer("34").build())
                .setDevScreen(new DevScreen.DevScreenBuilder().setWidth(1080).setHeight(2400).setDensity(2.75f).build())
                .setDevStatus(new DevStatus.DevStatusBuilder()
                        .setDevGps(new DevGps.DevGpsBuilder().setLatitude(22.54).setLongitude(114.05).setTimestamp(5L).build())
                        .build())
                .setModel("PGT110").setBrand("OPPO").setTouristMode(false)
                .build();
        // The encoding covers ids, OS, screen and a GPS fix nested two levels down in the status
        // message.
        ByteString bytes = encode(DevInfo.ADAPTER, info);
        DevInfo decoded = decode(DevInfo.ADAPTER, bytes);
        assertEquals(info.toString(), decoded.toString());
        assertEquals("ou-7", decoded.devId.ouId);
        // The float density and double longitude are compared as boxed values with no tolerance,
        // so the wire format must keep them bit for bit.
        assertEquals(Float.valueOf(2.75f), decoded.devScreen.density);
        assertEquals(Double.valueOf(114.05), decoded.devStatus.devGps.longitude);
        // Identical bytes on a second encoding show that decoding kept every field, the unset ones
        // included.
        assertEquals(bytes, encode(DevInfo.ADAPTER, decoded));

        ControlResponse control = new ControlResponse.ControlResponseBuilder().setCode(0).setMsg("ok")
                .setTtAdAllowed(true).setGdtAdAllowed(false).setQuicEnable(true).setToponAllowed(true).build();
        ControlResponse decodedControl = decode(ControlResponse.ADAPTER, encode(ControlResponse.ADAPTER, control));
        assertEquals(control.toString(), decodedControl.toString());
        // The boolean comes back as a boxed Boolean.TRUE, not merely something truthy.
        assertEquals(Boolean.TRUE, decodedControl.toponAllowed);

        InteractionSensor sensor = new InteractionSensor.Builder().setShakeSensorDiff(12000).setTiltAngle(45)
                .setIsBidirectionalTilt(false).build();
        // The sensor message is only checked through toString.
        assertEquals(sensor.toString(), decode(InteractionSensor.ADAPTER, encode(InteractionSensor.ADAPTER, sensor)).toString());
    }
}
