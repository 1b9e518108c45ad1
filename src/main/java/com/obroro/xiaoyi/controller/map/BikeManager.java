/*
 * Keeps the bike markers on the AMap map in step with a list of MarkerOptions. Each marker is held
 * both in an ordered list and in a map keyed by title. addBikeOptions adds markers for new titles,
 * keeps those whose title appears again and removes the rest from the map view. clearBike removes
 * them all. The two collections must stay the same size, because addBikeOptions does nothing while
 * they differ.
 */
package com.obroro.xiaoyi.controller.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obroro.xiaoyi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车辆标记管理类
 */

public class BikeManager
{
	private final AMap amap;
	/**
	 * Keyed by marker title; addBikeOptions treats the title as a bike's identity.
	 */
	private HashMap<String, Marker> markerMap;
	public static final boolean SHOW_WINDOW = false;	//是否需要窗口
	/**
	 * Descriptors are built once when the class loads and are shared by every instance.
	 */
	public static BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
			.fromResource(R.drawable.camel_bike);
	public static BitmapDescriptor bitmapDescriptorGift = BitmapDescriptorFactory
			.fromResource(R.drawable.camel_bike_gift);
	private ArrayList<Marker> markers;

	public BikeManager(AMap amap)
	{
		markers = new ArrayList<Marker>();
		this.amap = amap;
		markerMap = new HashMap<String, Marker>();
	}

	public ArrayList<Marker> getMarkers()
	{
		return markers;
	}

	public HashMap<String, Marker> getMarkerMap()
	{
		return markerMap;
	}

	public void setMarkers(ArrayList<Marker> markers)
	{
		this.markers = markers;
	}

	public void clearBike()
	{
		if (markers == null || markers.size() < 0)
		{
			return;
		}
		for (int i = 0; i < markers.size(); i++)
		{
			markers.get(i).remove();
			markerMap.remove(markers.get(i));
		}
		// Clearing both collections at the end leaves them empty and equal in size, which the size
		// guard in addBikeOptions needs.
		markerMap.clear();
		markers.clear();
		return;
	}

	public void addBikeOptions(ArrayList<MarkerOptions> options)
	{
		// A null or empty list means no bikes, so every current marker is removed.
		if (options == null || options.size() == 0)
		{
			if (markers.size() > 0)
			{
				clearBike();
			}
			return;
		}

		if (markerMap.size() != markers.size())
		{
			return;
		}

		// New markers are appended after this count, so indexes below it are exactly the markers
		// present before the call.
		int oldBikeCount = markers.size();

		// 已存在标记在列表中的下标
		ArrayList<Integer> keptIndexes = new ArrayList<Integer>();
		for (int i = 0; i < options.size(); i++)
		{
			MarkerOptions option = options.get(i);

			if (!markerMap.containsKey(option.getTitle()))
			{
				Marker marker = amap.addMarker(option);
				markers.add(marker);
				markerMap.put(option.getTitle(), marker);
			}
			else
			{
				// Example: markers A, B, C and options titled B, D. B gives index 1 and D is
				// appended at index 3, so keptIndexes is [1]. A and C are then removed below,
				// leaving B and D.
				int index = markers.indexOf(markerMap.get(option.getTitle()));
				keptIndexes.add(index);
			}
		}

		ArrayList<Marker> removeMarkers = new ArrayList<Marker>();

		// Only markers that existed before this call can be dropped. Those whose title did not
		// appear in options leave the map, the list and the title map.
		if (keptIndexes.size() < oldBikeCount)
		{

			for (int i = 0; i < oldBikeCount; i++)
			{
				Marker marker = markers.get(i);

				if (!keptIndexes.contains(i))
				{
					markerMap.remove(marker);
					removeMarkers.add(marker);
				}
			}

		}
		if (removeMarkers.size() > 0)
		{

			for (int i = 0; i < removeMarkers.size(); i++)
			{
				Marker marker = removeMarkers.get(i);
				marker.remove();
				markers.remove(marker);
				markerMap.remove(marker.getTitle());
			}
		}

	}

}
