/*
 * Graph utility that supplies a fixed palette of 24 hex color strings. getColorFromColorMap cycles
 * through the palette by index so any series count gets a color. getInstance creates one shared
 * instance on first call and returns it afterwards, and each construction builds its own palette.
 */
package com.me.dc.patch.core.utils;

import com.me.devicemanagement.framework.webclient.graphs.util.GraphUtil;

import java.util.ArrayList;

public class SMPGraphUtil extends GraphUtil
{
	private static SMPGraphUtil util;
	/**
	 * Filled by the constructor with RGB hex strings that have no leading marker.
	 */
	ArrayList<String> colorMap =null;
	public SMPGraphUtil(){
		initializeColorMap();
	}
	public static SMPGraphUtil getInstance()
	{
		if(util == null){
			util = new SMPGraphUtil();
		}
		return util;
	}

	private void initializeColorMap(){
		colorMap = new ArrayList<String>();
		colorMap.add("FFF7C5");
		colorMap.add("8EE28E");
		colorMap.add("3FAEE5");
		colorMap.add("328ACB");
		colorMap.add("E77979");
		colorMap.add("E77979");
		colorMap.add("9FCCE3");
		colorMap.add("FFC96F");
		colorMap.add("FAA872");
		colorMap.add("C1B8F7");
		colorMap.add("AC9586");
		colorMap.add("94CCD3");
		colorMap.add("DFB8C4");
		colorMap.add("C9CE9E");
		colorMap.add("BD9FBD");
		colorMap.add("FFB2FF");
		colorMap.add("B0DABE");
		colorMap.add("FDD5B3");
		colorMap.add("FABFB8");
		colorMap.add("A8B3BE");
		colorMap.add("9D669D");
		colorMap.add("B8D47E");
		colorMap.add("C1B9F0");
		colorMap.add("F3AFBC");
	}

	@Override
	public String getColorFromColorMap(int index){
		// Wraps with modulo: index 25 gives 25 % 24 = 1, "8EE28E". A negative index gives a
		// negative remainder and throws.
		return colorMap.get(index%colorMap.size());
	}

}
