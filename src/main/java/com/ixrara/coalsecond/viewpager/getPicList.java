/*
 * Keeps what follows the last slash of each path, so "ADImg/a.png" gives "a.png" and a path
 * without a slash is kept whole.
 */
package com.ixrara.coalsecond.viewpager;

import java.util.ArrayList;
import java.util.List;

/**
 * 由图片地址得到各图片保存的文件名
 */
public class getPicList {

    public List<String> getFilePathList(List<String> url) {
        List<String> file = new ArrayList<String>();
        for (String path : url) {
            file.add(path.substring(path.lastIndexOf('/') + 1));
        }
        return file;
    }
}
