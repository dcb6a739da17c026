/*
 * Stand-in (not AMap's code): the cities the app offers, with their province and position, for the
 * location and geocoder stand-ins. The names are those of the app's "cities" array.
 */
package com.amap.api.location;

public class CityTable {
	// name, province, latitude, longitude
	static final Object[][] CITIES = {
			{"北京", "北京市", 39.9042, 116.4074}, {"天津", "天津市", 39.3434, 117.3616},
			{"上海", "上海市", 31.2304, 121.4737}, {"重庆", "重庆市", 29.5630, 106.5516},
			{"石家庄", "河北省", 38.0428, 114.5149}, {"太原", "山西省", 37.8706, 112.5489},
			{"沈阳", "辽宁省", 41.8057, 123.4315}, {"长春", "吉林省", 43.8171, 125.3235},
			{"哈尔滨", "黑龙江省", 45.8038, 126.5350}, {"南京", "江苏省", 32.0603, 118.7969},
			{"杭州", "浙江省", 30.2741, 120.1551}, {"合肥", "安徽省", 31.8206, 117.2272},
			{"福州", "福建省", 26.0745, 119.2965}, {"南昌", "江西省", 28.6820, 115.8579},
			{"济南", "山东省", 36.6512, 117.1201}, {"郑州", "河南省", 34.7466, 113.6254},
			{"武汉", "湖北省", 30.5928, 114.3055}, {"长沙", "湖南省", 28.2282, 112.9388},
			{"广州", "广东省", 23.1291, 113.2644}, {"深圳", "广东省", 22.5431, 114.0579},
			{"南宁", "广西壮族自治区", 22.8170, 108.3665}, {"成都", "四川省", 30.5728, 104.0668},
			{"贵阳", "贵州省", 26.6470, 106.6302}, {"昆明", "云南省", 25.0389, 102.7183},
			{"西安", "陕西省", 34.3416, 108.9398}, {"兰州", "甘肃省", 36.0611, 103.8343}};

	/** @return the row of the city nearest to that position */
	static Object[] nearest(double lat, double lng) {
		Object[] best = CITIES[0];
		double bestDistance = Double.MAX_VALUE;
		for (Object[] city : CITIES) {
			double dLat = (Double) city[2] - lat, dLng = (Double) city[3] - lng;
			double distance = dLat * dLat + dLng * dLng;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = city;
			}
		}
		return best;
	}

	/** @return {latitude, longitude} of the city of that name ("北京" or "北京市"), or null */
	public static double[] find(String name) {
		for (Object[] city : CITIES) {
			if (city[0].equals(name) || (city[0] + "市").equals(name))
				return new double[]{(Double) city[2], (Double) city[3]};
		}
		return null;
	}
}
