/*
 * Builds a substring index over SearchableItem titles. Each suffix of a title is walked into a
 * trie keyed by lowercased characters, and every node keeps the items whose titles pass through
 * it. A lookup follows the search text from the root and returns that node's items, so a match is
 * any title containing the text, ignoring case.
 */
package com.calletro.util.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SuffixTree {

	public SuffixTreeNode _root;
	
	public SuffixTree(){
		_root = new SuffixTreeNode();
	}
	
	/**
	 * Example: "Cat" inserts "Cat", "at" and "t", so searches for "ca", "AT" or "t" all reach a
	 * node holding it. A null title throws NullPointerException.
	 */
	public void addWord(SearchableItem searchableItem) {
		String word = searchableItem._title;
		while (!word.equals("")) {
			_root.addSuffix(word, searchableItem);
			word = word.substring(1);
		}
	}
	
	public Collection<SearchableItem> findSubword(String word) {		
		return _root.findSuffixMatches(word);
	}
	
	private class SuffixTreeNode {
		public HashMap<Character,SuffixTreeNode> children;
		public HashMap<String, SearchableItem> items;	
				
		public void addSuffix(String suffix, SearchableItem searchableItem) {
			// Keyed by id, so an item whose title contains the text twice, or items sharing an id,
			// appear once. The root holds every item, so an empty search returns all.
			items.put(searchableItem._id, searchableItem);
			
			if (!suffix.equals("")) {
				char key = Character.toLowerCase(suffix.charAt(0));
				String remainingWord = suffix.substring(1);
				SuffixTreeNode node = children.get(key);

				if (node == null) {
					node = new SuffixTreeNode();
				}
				
				children.put(key, node);
				node.addSuffix(remainingWord, searchableItem);
			}
		}		
		
		public Collection<SearchableItem> findSuffixMatches(String suffix) {
			Collection<SearchableItem> searchCollection;
			
			if (suffix.equals("")) {
				// This is a live view of the node's map, so items added later appear in it.
				searchCollection = items.values();
			}
			else {
				char key = Character.toLowerCase(suffix.charAt(0));
				String remainingWord = suffix.substring(1);
				SuffixTreeNode node = children.get(key);
				
				if (node == null) {
					searchCollection = new ArrayList<SearchableItem>();
				} else {
					searchCollection = node.findSuffixMatches(remainingWord);
				}		
			}
			
			return searchCollection;
		}
		
		public SuffixTreeNode() {
			this.children = new HashMap<Character,SuffixTreeNode>();
			this.items = new HashMap<String, SearchableItem>();
		}
	}
}
