// Stand-in for the AMap search SDK (com.amap.api.services.core): a city suggested for a keyword
// (Geocoder has none, so lists of it stay empty).
package com.amap.api.services.core;

public class SuggestionCity {
}
