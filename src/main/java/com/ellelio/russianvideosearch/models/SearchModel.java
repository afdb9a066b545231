/*
 * A plain record for one saved search: a numeric id, the search text, an engine name, two link
 * scheme strings and a date kept as a string. toString returns only the search text, so anything
 * that displays the object as a string shows that text, or null if it was never set.
 */
package com.ellelio.russianvideosearch.models;

public class SearchModel 
{
	private long id;
	private String recentSearch;
	private String searchEngine;
	private String searchLinkScheme1;
	private String searchLinkScheme2;
	private String searchDate;
	
	public long getId() 
	{
		return id;
	}
	public void setId(long id) 
	{
		this.id = id;
	}
	public String getRecentSearch() 
	{
		return recentSearch;
	}
	/**
	 * Stores the value that getRecentSearch and toString return, even though its name differs from
	 * the getter's.
	 */
	public void setRecentSearchTxt(String recentSearch) 
	{
		this.recentSearch = recentSearch;
	}
	public String getSearchDate()
	{
		return searchDate;
	}
	public void setSearchDate(String searchDate)
	{
		this.searchDate = searchDate;
	}
	public String getSearchEngine()
	{
		return searchEngine;
	}
	public void setSearchEngine(String searchEngine)
	{
		this.searchEngine = searchEngine;
	}
	public String getSearchLinkScheme1()
	{
		return searchLinkScheme1;
	}
	public void setSearchLinkScheme1(String searchLinkScheme1)
	{
		this.searchLinkScheme1 = searchLinkScheme1;
	}
	public String getSearchLinkScheme2()
	{
		return searchLinkScheme2;
	}
	public void setSearchLinkScheme2(String searchLinkScheme2)
	{
		this.searchLinkScheme2 = searchLinkScheme2;
	}
	@Override
	public String toString() 
	{
		return recentSearch;
	}

}
