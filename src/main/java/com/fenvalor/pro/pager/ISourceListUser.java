/*
 * Contract for a component that is handed a list of source strings.
 */
package com.fenvalor.pro.pager;

import java.util.List;

public interface ISourceListUser
{
    public void setSourceList(List<String> list);
}
