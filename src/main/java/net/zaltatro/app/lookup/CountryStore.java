/*
 * Declares country data operations: asynchronous preparation, name lookup by abbreviation, and
 * paged and sorted country lists.
 */
package net.zaltatro.app.lookup;

import java.util.List;

import net.zaltatro.app.bean.CountryBean;

public interface CountryStore {

    void prepareCountryDataAsync();

    String getCountryNameByAbbreviation(String abbreviation);

    List<CountryBean> getPageList(int page);

    int getTotalPages();

    List<CountryBean> getSortedCountries();

}
