// Stand-in for the AMap search SDK (com.amap.api.services.geocoder): a geocode answer (never produced here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
