/*
 * Fixed set of deadline buckets, each carrying a display label, a text returned by toString, a day
 * threshold and a hex color.
 */
package com.ralsabex.models.tree.cybble;

import java.util.Arrays;
import java.util.List;

public enum ExpiredDeadline {
    _longTerm("plus de 6 mois", "longTerm", 91,"#CCCCCC"),    
    _3months("moins de 3 mois", "_3months", 90 ,"#57B757"),
    _1month("moins de 1 mois", "_1month", 30, "#FBA71B"),
    _15days("moins de 15 jours", "_15days",15, "#F3622D"),
    _3days("moins de 3 jours", "_3days", 3, "#FF0000"),
    _expired("_expired","_expired",0,"#FF0000"),
    _unavailable("_unavailable","_unavailable",-1,"#CCCCCC"),
     _all("all","all",-2,"#41A9C9");
            
    /**
     * Four buckets used for filtering, ordered from 3 to 90 days; Arrays.asList is fixed-size, so
     * add or remove throws UnsupportedOperationException.
     */
    public static final List<ExpiredDeadline> expiredDeadlinesFilterList = Arrays.asList(_3days,_15days,_1month,_3months );
    private final String label;
    private final String name;
    private final double day;
    private final String color;
   
    private ExpiredDeadline(String label, String name ,double day, String color ) {
  
        this.label=label;
        this.name=name;
        this.day=day;
        this.color=color;
    }
     public String getLabel() {
       return label;
   }

    public String getColor() {
        return color;
    }

    public double getDay() {
        return day;
    }
    /**
     * Returns name, not the constant name: _longTerm prints as longTerm without its underscore,
     * while the others keep theirs.
     */
    @Override
    public String toString() {
        return name;
    }
   
       
    }
