package com.dalravan.TouristInformator.add;

import com.dalravan.TouristInformator.SubcatHandler;

/**
 * Subsubcategories come in the same records as the subcategories (sc_id, l_name); the ID is kept as
 * given, "subcatId-subsubcatId", which SendUnitFetcher splits.
 */
public class SubSubCatHandler extends SubcatHandler {
}
