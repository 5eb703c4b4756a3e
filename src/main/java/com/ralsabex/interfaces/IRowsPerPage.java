/*
 * Supplies a page size of 100 rows unless an implementer overrides rowsPerPage.
 */
package com.ralsabex.interfaces;

public interface IRowsPerPage
{
	 default public int rowsPerPage() {return 100;}
}
