// Stand-in for VolxFastScroll: an adapter that exposes its rows to the fast-scroll bar.
package com.volcaniccoder.volxfastscroll;

import java.util.List;

public interface IVolxAdapter<T> {
    List<T> getList();
}
