/*
 * Turns an autocomplete HTTP response into a SearchResultByAutoComp that carries a status. An OKAY
 * body is read as a JSON list of items and regrouped by category, with a header row before each
 * group. A body that is not a list is read again as a single result object, or replaced by an
 * empty one, and marked SERVER_ERROR. Any other response gives an empty result that carries the
 * response's own status.
 */
package com.lorretia.services.parser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorretia.entities.BaseEntity.Status;
import com.lorretia.entities.SearchResultByAutoComp;
import com.lorretia.entities.SearchResultItemByAutoComp;
import com.lorretia.services.http.HttpResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SearchParser {

	public SearchResultByAutoComp getSearchResultByAutoComp(HttpResponse response) {
		SearchResultByAutoComp searchResults;
		if (response.getStatus().equals(Status.OKAY)) {
			try {
				Type listType = new TypeToken<List<SearchResultItemByAutoComp>>() {
				}.getType();
				List<SearchResultItemByAutoComp> itemsList = (List<SearchResultItemByAutoComp>) new Gson()
						.fromJson(response.getResponseBody(), listType);
				// Gson gives null for an empty body; it takes the same path as a body that is not a list.
				if (itemsList == null) {
					throw new JsonSyntaxException("Empty autocomplete response");
				}
				searchResults = new SearchResultByAutoComp(getSearchItemList(itemsList));

				searchResults.setStatus(Status.OKAY);
			} catch (JsonSyntaxException s) {
				try {
					searchResults = new Gson().fromJson(response.getResponseBody(), SearchResultByAutoComp.class);
				} catch (JsonSyntaxException e) {
					searchResults = null;
				}
				if (searchResults == null) {
					searchResults = new SearchResultByAutoComp();
				}
				searchResults.setStatus(Status.SERVER_ERROR);
			}
		} else {
			searchResults = new SearchResultByAutoComp();
			searchResults.setStatus(response.getStatus());
		}
		return searchResults;
	}

	/**
	 * LinkedHashSet drops repeated category ids but keeps the order in which each was first seen.
	 * That order sets the order of the groups in the suggestion list.
	 */
	private LinkedHashSet<String> getUniqueSubCategories(List<SearchResultItemByAutoComp> itemsList) {
		LinkedHashSet<String> uniqueSubCatList = new LinkedHashSet<String>();
		for (SearchResultItemByAutoComp item : itemsList) {
			uniqueSubCatList.add(item.getCategoryId());
		}
		return uniqueSubCatList;
	}

	/**
	 * Makes one full pass over itemsList for each distinct category, so the work is items times
	 * categories. Example: items A(cat 1), B(cat 2), C(cat 1) give header 1, A, C, header 2, B.
	 * Header rows hold only the category name and id, with empty text fields and the final flag
	 * true.
	 */
	private List<SearchResultItemByAutoComp> getSearchItemList(List<SearchResultItemByAutoComp> itemsList) {

		List<SearchResultItemByAutoComp> suggestionList = new ArrayList<>();
		boolean addHeader;
		LinkedHashSet<String> uniqueSubCatList = getUniqueSubCategories(itemsList);
		for (String subCatId : uniqueSubCatList) {

			addHeader = true;
			for (SearchResultItemByAutoComp item : itemsList) {
				if (item.getCategoryId().equals(subCatId)) {
					// header entry before the first item of each category
					if (addHeader) {
						suggestionList.add(new SearchResultItemByAutoComp(item.getCategoryName(), item.getCategoryId(),
								"", "", "", "", "", "", true));
						addHeader = false;
					}
					// A brand item whose name holds "Brand - " is copied with that text removed,
					// so "Brand - Acme" becomes "Acme". The item in itemsList is left unchanged,
					// and every other item is added as the same object.
					if (item.getType().equals("Brand") && item.getItemName().contains("Brand - ")) {
						suggestionList
								.add(new SearchResultItemByAutoComp(item.getCategoryName(), item.getCategoryId(),
										item.getItemName().replace("Brand - ", ""), item.getSubCategory(),
										item.getSubCategoryId(), item.getSuggest(), item.getThumbnail(), item.getType(),
										false));
					} else {
						suggestionList.add(item);

					}

				}
			}

		}
		return suggestionList;
	}
}
