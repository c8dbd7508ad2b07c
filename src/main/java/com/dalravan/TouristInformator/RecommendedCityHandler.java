package com.dalravan.TouristInformator;

import com.dalravan.TouristInformator.add.CityHandler;

/**
 * Recommended cities come in the same records as the city search (cy_id, cy_name, cy_lat, cy_long),
 * so the city search's handler reads them.
 */
public class RecommendedCityHandler extends CityHandler {
}
