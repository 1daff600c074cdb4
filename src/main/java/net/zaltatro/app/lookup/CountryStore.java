package net.zaltatro.app.lookup;

import java.util.List;

import net.zaltatro.app.bean.CountryBean;

/**
 * Paged access to a collection of CountryBean entries.
 */
public interface CountryStore {

    String getPageText(String layout);

    List<CountryBean> getPageList(int page);

    int getTotalPages();

    void resetPages();

    List<CountryBean> getAllPages();

}
