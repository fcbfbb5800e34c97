package com.rentavik.clinical.network;

import com.rentavik.clinical.models.ApiResult;

/**
 * The answer to GET country: its body's "countryCode" is the ISO region of the device's language.
 */
public class CountryRequest extends ApiResult {
}
