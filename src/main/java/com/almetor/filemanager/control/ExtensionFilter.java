/*
 * Decides which entries a file listing keeps by extension: directories always pass, and a file
 * passes only when the text after its last dot, lowercased, is in the set given to the
 * constructor.
 */
package com.almetor.filemanager.control;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

public class ExtensionFilter implements FilenameFilter {

    /**
     * Entries are stored exactly as passed in, while lookups are lowercased, so only lowercase
     * entries can ever match.
     */
    private HashSet<String> extensions = new HashSet<String>();

    /**
     * 构造函数
     * @param extensionsArray
     */
    public ExtensionFilter(String []extensionsArray) {
        // A null array leaves the set empty, so every plain file is rejected while directories
        // still pass.
        if (extensionsArray != null) {
            extensions.addAll(Arrays.asList(extensionsArray));//通过Arrays.asList静态方法直接添加到HashSet中
        }
    }

    /**
     * 判断是否包含有扩展名
     * @param extension
     * @return
     */
    public boolean contains(String extension) {
        return extensions.contains(extension.toLowerCase());//转换成小写
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean ret = true;
        File f = new File(dir + File.separator + filename);//创建文件
        if (f.isDirectory()) {                                        // skip sub-directory
            ret = true;
        } else {
            // For "Song.MP3" the dot is at index 4, ext becomes "MP3" and is checked as "mp3"; a
            // name with no dot is rejected.
            int dotPos = filename.lastIndexOf('.');                    // find the suffix
            if (-1 != dotPos) {
                String ext = filename.subSequence(dotPos + 1, filename.length()).toString();
                if (!contains(ext.toLowerCase())) {                    // case-insensitive
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

}
