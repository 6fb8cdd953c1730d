/*
 * Computes the great-circle (haversine) distance in metres between two longitude/latitude points
 * on a sphere of radius 6378137.
 */
package com.zaltenor.bbs;

/**
 * 计算两个地理坐标之间的距离
 * 
 */
final class GeoDistance {
	
	final BbsNearby nearby;
	
	GeoDistance(BbsNearby nearby) {
		this.nearby = nearby;
	}

	private static double toRadians(double deg) {
		return (deg * Math.PI) / 180;
	}

	/**
	 * @param lon1
	 *            经度1
	 * @param lat1
	 *            纬度1
	 * @param lon2
	 *            经度2
	 * @param lat2
	 *            纬度2
	 */
	public static double distance(double lon1, double lat1, double lon2,
			double lat2) {

		lat1 = toRadians(lat1);
		lat2 = toRadians(lat2);
		double lonmargin = toRadians(lon1) - toRadians(lon2);
		double ret = 2
				* Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2)
						+ Math.cos(lat1) * Math.cos(lat2)
						* Math.pow(Math.sin(lonmargin / 2), 2)));
		// Long division by 10000 drops the fraction, so the result is whole metres. For example,
		// points one degree of longitude apart on the equator give 111319.
		return Math.round(ret * 6378137f * 10000) / 10000;
	}

}
