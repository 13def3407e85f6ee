/*
 * Holds view settings that XStream maps under the alias ZimbraNCModel: a style, a view scope, a
 * view mode, tag models keyed by string, and counts of days before and after. Calling setScope
 * overwrites both day counts, so custom counts must be set after the scope.
 */
package fr.fenvavio.com.nds.configModels.zimbra;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.HashMap;

@XStreamAlias("ZimbraNCModel")
public class ZimbraNCModel {

	public enum ZimbraStyle {
		classic
	}

	public enum ZimbraViewScope {
		automatic,day,week,custom
	}

	public enum ZimbraViewMode {
		automatic,sliding,constant
	}
	private ZimbraStyle style = ZimbraStyle.classic;
	private ZimbraViewScope scope = ZimbraViewScope.automatic;
	private ZimbraViewMode mode = ZimbraViewMode.sliding;
	private HashMap<String,ZimbraTagNCModel> tags = new HashMap<>();
	/**
	 * The defaults of 1 and 6 hold only until setScope is first called, because every scope case
	 * resets both counts.
	 */
	private int numberOfDayBefore = 1;
	private int numberOfDayAfter = 6;


	public ZimbraStyle getStyle() {
		return style;
	}

	public void setStyle(ZimbraStyle style) {
		this.style = style;
	}

	public ZimbraViewScope getScope() {
		return scope;
	}

	public void setScope(ZimbraViewScope scope) {
		this.scope = scope;
		// The scope must be non-null, since switching on null throws NullPointerException. The
		// day, automatic and custom scopes all give 1 day before and 2 after; week gives 1 before
		// and 7 after.
		switch (scope){
			case day -> {
				setNumberOfDayBefore(1);
				setNumberOfDayAfter(2);
			}
			case automatic, custom -> {
				setNumberOfDayBefore(1);
				setNumberOfDayAfter(2);
			}
			case week -> {
				setNumberOfDayBefore(1);
				setNumberOfDayAfter(7);
			}
		}
	}

	public ZimbraViewMode getMode() {
		return mode;
	}

	public void setMode(ZimbraViewMode mode) {
		this.mode = mode;
	}

	public HashMap<String, ZimbraTagNCModel> getTags() {
		return tags;
	}

	public void setTags(HashMap<String, ZimbraTagNCModel> tags) {
		this.tags = tags;
	}

	public int getNumberOfDayBefore() {
		return numberOfDayBefore;
	}

	public void setNumberOfDayBefore(int numberOfDayBefore) {
		this.numberOfDayBefore = numberOfDayBefore;
	}

	public int getNumberOfDayAfter() {
		return numberOfDayAfter;
	}

	public void setNumberOfDayAfter(int numberOfDayAfter) {
		this.numberOfDayAfter = numberOfDayAfter;
	}
}
