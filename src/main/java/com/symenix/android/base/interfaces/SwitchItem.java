package com.symenix.android.base.interfaces;

//*************************************************************************************************
/// SwitchItem
///
/// One row of a switch list: its type, the text shown, an int and a string value (the push tag
/// or group id) and its state (1 on, 0 off).
//*************************************************************************************************
public class SwitchItem
{
    public int    type;
    public String text;
    public int    intVal;
    public String strVal;
    public int    state;


    public SwitchItem()
    {
    }


    public SwitchItem( SwitchItem other )
    {
        type   = other.type;
        text   = other.text;
        intVal = other.intVal;
        strVal = other.strVal;
        state  = other.state;
    }
}
