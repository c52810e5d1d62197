/*
 * City list entry: a display name plus sortLetters, the index letter that PinyinComparator orders
 * by and SortAdapter groups headers by.
 */
package cn.ixbetec.fire.views.quickindex;

/**
 *
 * 城市列表项：名称和拼音首字母
 *
 */
public class AddressItem {

    private String name;
    private String sortLetters;

    public AddressItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
