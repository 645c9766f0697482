/*
 * Lists the colour families, each with a fixed label. getByName maps a label to its constant and
 * getName maps a constant back to its label; unmatched labels fall back to WHITE. getName caches
 * the label in a per-constant field that setName can replace. Because enum constants are single
 * shared instances, such a change applies everywhere in the process. The display name is kept only
 * through its setter and is null until set.
 */
package com.quavovex.lib.data;

public enum ColorFamilyType 
{
    WHITE, YELLOW, NATURAL_BROWN, GRAY_BLACKS, RED, PURPLE_BURG, 
    BLUE, GREEN, PEARLIZED, TRANSLUCENT, DUPLEXES;
    
    private static final String TEXT_YELLOW_COLOR = "Yellows/Oranges";
    private static final String TEXT_WHITE_COLOR = "Whites";
    private static final String TEXT_BLUE_COLOR = "Blues";
    private static final String TEXT_DUPLEX_COLOR = "Duplexes";
    private static final String TEXT_GRAY_BLACK_COLOR = "Grays/Blacks";
    private static final String TEXT_GREEN_COLOR = "Greens";
    private static final String TEXT_NATURAL_BROWN_COLOR = "Naturals/Browns";
    private static final String TEXT_PEARILIZED_COLOR = "Pearlized";
    private static final String TEXT_PURPLE_BURG_COLOR = "Purples/Burgundies";
    private static final String TEXT_RED_COLOR = "Reds";
    private static final String TEXT_TRANSLUCENT_COLOR = "Translucents";
    
    private String _name;
    private String _displayName;
    
    /**
     * Matching is exact and case-sensitive: "Reds" gives RED, but "reds" or "Reds " falls through
     * to WHITE. A null name throws NullPointerException. It compares against the fixed labels, so
     * a label changed with setName is not found.
     */
    static ColorFamilyType getByName(String name)
    {
        return name.equals(TEXT_BLUE_COLOR)?BLUE:(
               name.equals(TEXT_DUPLEX_COLOR)?DUPLEXES:
               (name.equals(TEXT_GRAY_BLACK_COLOR)?GRAY_BLACKS:
               (name.equals(TEXT_GREEN_COLOR)?GREEN:
               (name.equals(TEXT_NATURAL_BROWN_COLOR)?NATURAL_BROWN:
              (name.equals(TEXT_PEARILIZED_COLOR)?PEARLIZED:
               (name.equals(TEXT_PURPLE_BURG_COLOR)?PURPLE_BURG:
               (name.equals(TEXT_RED_COLOR)?RED:
               (name.equals(TEXT_TRANSLUCENT_COLOR)?TRANSLUCENT:
               (name.equals(TEXT_WHITE_COLOR)?WHITE:
               (name.equals(TEXT_YELLOW_COLOR)?YELLOW:
                WHITE
                ))))))))));
    }
    
    public String getName() 
    {
        // Computed from the constant on first call and cached; after setName(null) the default
        // label is computed again on the next call.
        if(_name==null)
        {
            switch(this)
            {
                case BLUE:
                    _name = TEXT_BLUE_COLOR;
                    break;
                case DUPLEXES:
                    _name = TEXT_DUPLEX_COLOR;
                    break;
                case GRAY_BLACKS:
                    _name = TEXT_GRAY_BLACK_COLOR;
                    break;
                case GREEN:
                    _name = TEXT_GREEN_COLOR;
                    break;
                case NATURAL_BROWN:
                    _name = TEXT_NATURAL_BROWN_COLOR;
                    break;
                case PEARLIZED:
                    _name = TEXT_PEARILIZED_COLOR;
                    break;
                case PURPLE_BURG:
                    _name = TEXT_PURPLE_BURG_COLOR;
                    break;
                case RED:
                    _name = TEXT_RED_COLOR;
                    break;
                case TRANSLUCENT:
                    _name = TEXT_TRANSLUCENT_COLOR;
                    break;
                case WHITE:
                    _name = TEXT_WHITE_COLOR;
                    break;
                case YELLOW:
                    _name = TEXT_YELLOW_COLOR;
                    break;
                default:
                    _name = TEXT_WHITE_COLOR;
                    break;
            }
        }
        return _name;
    }
    
    public void setName(String name) 
    {
        _name = name;
    }

    public String getDisplayName() 
    {
        return _displayName;
    }

    public void setDisplayName(String displayName) 
    {
        _displayName = displayName;
    }
    
}
