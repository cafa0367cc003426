/*
 * Keeps a map from names to Java bridge objects. Each time a page creates a new script context,
 * every entry is set as a property of that page's window, so scripts reach it as window.name.
 * getInstance builds the shared instance on first use and fills the map through init. An object
 * registered after a context is created appears only in later contexts.
 */
package com.hd123.dpos.nbs;

import com.hd123.dpos.nbs.bridge.BrowserBridge;
import com.hd123.dpos.nbs.bridge.CustomEventBridge;
import com.hd123.dpos.nbs.bridge.HardwareBridge;
import com.hd123.dpos.nbs.bridge.JavaObjectBridge;
import com.hd123.dpos.nbs.bridge.LedViewBridge;
import com.hd123.dpos.nbs.bridge.LodopBridge;
import com.hd123.dpos.nbs.bridge.OffLineBridge;
import com.hd123.dpos.nbs.bridge.PortPrinterBridge;
import com.hd123.dpos.nbs.bridge.PropertiesBridge;
import com.hd123.dpos.nbs.bridge.ScalesBridge;
import com.hd123.dpos.nbs.bridge.SecondDisplayBridge;
import com.hd123.dpos.nbs.bridge.SubViewBridge;
import com.hd123.dpos.nbs.util.DateUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 脚本上下文创建时，将已注册的 Java 桥接对象挂到页面 window 上
 *
 */
public class JsBridge extends ScriptContextAdapter {

	/**
	 * Assigned by getInstance; the check there is not synchronized.
	 */
	public static JsBridge instance;

	public static JsBridge getInstance() {
		if (instance == null) {
			instance = new JsBridge();
			// init runs after the assignment, so the first caller gets a fully registered map.
			instance.init();
		}
		return instance;
	}

	private Map<String, Object> maps = new HashMap<>();
	@Override
	public void onScriptContextCreated(ScriptContextEvent event) {
		Browser browser = event.getBrowser();

		// 获取窗口对象
		JSValue window = browser.executeJavaScriptAndReturnValue("window");

		// HashMap order is unspecified, so properties are set in no fixed order.
		for (String key : maps.keySet()) {
			window.asObject().setProperty(key, maps.get(key));
		}
	}

	/**
	 * Registering an existing name replaces the earlier object.
	 */
	public void register(String name, Object object) {
		maps.put(name, object);
	}

	public void init() {
		register("java", JavaObjectBridge.getInstance());
		register("subview", SubViewBridge.getInstance());
		register("led", LedViewBridge.getInstance());
		register("browser", BrowserBridge.getInstance());
		register("hardware", HardwareBridge.getInstance());
		register("properties", PropertiesBridge.getInstance());
		register("lodop", LodopBridge.getInstance());
		register("seconddisplay2", SecondDisplayBridge.getInstance());
		// The same object as "led", so scripts can use either name.
		register("led2", LedViewBridge.getInstance());
		register("scales2", ScalesBridge.getInstance());
		register("printer", PortPrinterBridge.getInstance());
		register("customevent", CustomEventBridge.getInstance());
		register("offline", OffLineBridge.getInstance());
		// A new DateUtils each time init runs, unlike the other entries, which come from
		// getInstance.
		register("dateUtils", new DateUtils());
	}

}
