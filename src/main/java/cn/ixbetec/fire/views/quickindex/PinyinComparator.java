/*
 * Orders AddressItems by index letter with "#" forced last, since '#' would otherwise sort before
 * "A", and then by the full pinyin of the name.
 */
package cn.ixbetec.fire.views.quickindex;

import java.util.Comparator;

/**
 *
 * 按首字母排序，"#"排最后，首字母相同按名称拼音
 *
 */
public class PinyinComparator implements Comparator<AddressItem> {

    @Override
    public int compare(AddressItem o1, AddressItem o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (!l1.equals(l2)) {
            if ("#".equals(l1)) {
                return 1;
            }
            if ("#".equals(l2)) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        // Both sortLetters must be non-null; equal letters fall through to a comparison of the two
        // names' pinyin strings.
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
    }
}
