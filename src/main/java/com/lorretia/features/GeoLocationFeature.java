/*
 * Answers requests for titles, states, countries, cities and pincode locations through callbacks,
 * and each call ends in either success with data or failure with one error. Titles, states and
 * countries share one geo-location collection, which is fetched from the service the first time
 * any of them finds its status NOT_INITIALIZED and is then reused. City and pincode lookups go to
 * the service on every call. A failure reports the first error on the collection or, when there is
 * none, a new error carrying the status name.
 */
package com.lorretia.features;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.City;
import com.lorretia.entities.Country;
import com.lorretia.entities.GeoLocationCollection;
import com.lorretia.entities.PincodeLocationCollection;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.State;
import com.lorretia.entities.Title;
import com.lorretia.services.parser.GeoLocationService;
import com.lorretia.ui.callbacks.ICallback;

import java.util.List;

/**
 * Feature to fetch Geo Location information such as titles, countries, states, cities and pincode locations.
 */
public class GeoLocationFeature {

  private static GeoLocationFeature sInstance;
  /**
   * Replaced on each pincode lookup, so it holds only the latest result.
   */
  private PincodeLocationCollection mPincodeLocationCollection;
  private final GeoLocationService mGeoLocationService;

  public static GeoLocationFeature getInstance() {
    if (sInstance == null) {
      sInstance = new GeoLocationFeature();
    }
    return sInstance;
  }

  /**
   * Starts as a new collection; while its status reads NOT_INITIALIZED, the next title, state or
   * country request swaps it for the service's result.
   */
  private GeoLocationCollection mGeoLocationCollection;

  private GeoLocationFeature() {
    mGeoLocationCollection = new GeoLocationCollection();
    mGeoLocationService = GeoLocationService.getInstance();
  }

  public void getTitleList(ICallback<List<Title>, ResponseError> callback) {
    // The fetch happens only while the status is NOT_INITIALIZED, so a result with any other
    // non-OKAY status is kept and reported again on later calls rather than fetched again.
    if (mGeoLocationCollection.getStatus().equals(BaseEntity.Status.NOT_INITIALIZED)) {
      mGeoLocationCollection = mGeoLocationService.getGeoLocationCollections();
    }
    if (mGeoLocationCollection.getStatus().equals(BaseEntity.Status.OKAY)) {
      callback.success(mGeoLocationCollection.getTitlesList());
    } else {
      // With no recorded errors, the failure is built with an empty first argument and the status
      // name as its second.
      if (mGeoLocationCollection.getErrors().isEmpty()) {
        callback.failure(
            new ResponseError("", mGeoLocationCollection.getStatus().name()));
      } else {
        callback.failure(mGeoLocationCollection.getErrors().get(0));
      }
    }
  }


  public void getStateList(ICallback<List<State>, ResponseError> callback) {
    if (mGeoLocationCollection.getStatus().equals(BaseEntity.Status.NOT_INITIALIZED)) {
      mGeoLocationCollection = mGeoLocationService.getGeoLocationCollections();
    }
    if (mGeoLocationCollection.getStatus().equals(BaseEntity.Status.OKAY)) {
      callback.success(mGeoLocationCollection.getStatesList());
    } else {
      if (mGeoLocationCollection.getErrors().isEmpty()) {
        callback.failure(
            new ResponseError("", mGeoLocationCollection.getStatus().name()));
      } else {
        callback.failure(mGeoLocationCollection.getErrors().get(0));
      }
    }
  }

  public void getCountryList(ICallback<List<Country>, ResponseError> callback) {
    if (mGeoLocationCollection.getStatus().equals(BaseEntity.Status.NOT_INITIALIZED)) {
      mGeoLocationCollection = mGeoLocationService.getGeoLocationCollections();
    }
    if (mGeoLocationCollection.getStatus().equals(BaseEntity.Status.OKAY)) {
      callback.success(mGeoLocationCollection.getCountryList());
    } else {
      if (mGeoLocationCollection.getErrors().isEmpty()) {
        callback.failure(
            new ResponseError("", mGeoLocationCollection.getStatus().name()));
      } else {
        callback.failure(mGeoLocationCollection.getErrors().get(0));
      }
    }
  }

  /**
   * Trims the query and joins inner whitespace, so "  new   york " becomes "new%20york" before
   * cities are fetched; the query must be non-null.
   */
  public void getCityList(ICallback<List<City>, ResponseError> callback, String queryIndexText) {
    // encode runs of whitespace as %20
    queryIndexText = queryIndexText.trim().replaceAll("\\s+", "%20");
    List<City> cityList = mGeoLocationService.getCityList(queryIndexText);
    // Whether the fetched cities reach the callback depends on the shared collection's status, not
    // on the city fetch. This method never loads that collection, so the outcome rests on earlier
    // title, state or country requests.
    if (mGeoLocationCollection.getStatus().equals(BaseEntity.Status.OKAY)) {
      callback.success(cityList);
    } else {
      if (mGeoLocationCollection.getErrors().isEmpty()) {
        callback.failure(
            new ResponseError("", mGeoLocationCollection.getStatus().name()));
      } else {
        callback.failure(mGeoLocationCollection.getErrors().get(0));
      }
    }
  }

  public void getPincodeLocationCollection(ICallback<PincodeLocationCollection, ResponseError> callback, String cityId) {
    // Fetched anew on each call and stored in the field, overwriting the previous collection.
    mPincodeLocationCollection = mGeoLocationService.getPincodeLocationCollection(cityId);
    if (mPincodeLocationCollection.getStatus().equals(BaseEntity.Status.OKAY)) {
      callback.success(mPincodeLocationCollection);
    } else {
      if (mPincodeLocationCollection.getErrors().isEmpty()) {
        callback.failure(
            new ResponseError("", mPincodeLocationCollection.getStatus().name()));
      } else {
        callback.failure(mPincodeLocationCollection.getErrors().get(0));
      }
    }
  }
}
