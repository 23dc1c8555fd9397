/*
 * Runs a LocalRenderer on loopback and points the manager's discovery at it through two system
 * properties. Once the renderer is discovered, the tests send it a push, a key and a text event
 * through the manager's event dispatcher. Each test then reads what the renderer recorded with
 * getReceived, in arrival order.
 */
package com.dalnorix.library.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnorix.library.dlna.event.KeyEvent;
import com.dalnorix.library.dlna.event.PushEvent;
import com.dalnorix.library.dlna.event.TextEvent;
import com.dalnorix.stub.dlna.LocalRenderer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenManagerTest {

  private LocalRenderer renderer;
  private MultiScreenManager manager;

  /** Starts the stand-in renderer on loopback and waits (at most 10 s) until discovery finds it. */
  @Before
  public void discoverRenderer() throws Exception {
    renderer = new LocalRenderer("renderer-1", "02:00:00:00:00:01", 0);
    renderer.start();
    System.setProperty("dlna.discovery.host", "127.0.0.1");
    System.setProperty("dlna.discovery.port", String.valueOf(renderer.getDiscoveryPort()));
    manager = MultiScreenManager.getInstance(RuntimeEnvironment.getApplication());
    manager.startMulticastService();
    // Polls every 50 ms at most 200 times, so about 10 s; it does not fail when nothing is found,
    // and the tests' get(0) throws instead.
    for (int i = 0; i < 200 && manager.getMulticastStbDevices().isEmpty(); i++) {
      Thread.sleep(50);
    }
  }

  @After
  public void stop() {
    manager.stopMulticastService();
    renderer.close();
  }

  @Test(timeout = 30000)
  public void pushReachesDiscoveredRenderer() throws Exception {
    DeviceInfo device = manager.getMulticastStbDevices().get(0);
    assertEquals("renderer-1", device.getDeviceId());
    Map<String, String> params = new HashMap<>();
    params.put("video_id", "v42");
    params.put("type", "vod");
    params.put("init_play_pos", "30");
    final String[] result = new String[1];
    manager.getEventDispatcher().dispatchEvent(device, new PushEvent(params), new OnDispatchListener() {
      @Override
      public void onDispatchSuccess(String reply) {
        result[0] = reply;
      }

      @Override
      public void onDispatchError(Exception e) {
        result[0] = e.toString();
      }
    });
    // The listener may be called through the main looper, so the loop keeps idling it; the 30 s
    // test timeout ends the loop if no answer ever comes.
    while (result[0] == null) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(result[0], result[0].toLowerCase().contains("ok"));
    Map<String, String> received = renderer.getReceived().get(0);
    assertEquals("push", received.get("event"));
    assertEquals("v42", received.get("video_id"));
    assertEquals("30", received.get("init_play_pos"));
  }

  @Test(timeout = 30000)
  public void keyAndTextReachRenderer() throws Exception {
    // This test takes the device from getMulticastDevices and passes no listener, so it waits on
    // the renderer's record alone without idling the main looper.
    DeviceInfo device = manager.getMulticastDevices().get(0);
    manager.getEventDispatcher().dispatchEvent(device, new KeyEvent("VK_LEFT"), null);
    manager.getEventDispatcher().dispatchEvent(device, new TextEvent("tom & \"jerry\""), null);
    while (renderer.getReceived().size() < 2) {
      Thread.sleep(20);
    }
    assertEquals("key", renderer.getReceived().get(0).get("event"));
    assertEquals("VK_LEFT", renderer.getReceived().get(0).get("key_code"));
    assertEquals("text", renderer.getReceived().get(1).get("event"));
    // The text must arrive exactly as sent, ampersand and double quotes included.
    assertEquals("tom & \"jerry\"", renderer.getReceived().get(1).get("text"));
  }
}
