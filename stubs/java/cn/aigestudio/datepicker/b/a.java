// Stand-in for the date picker library's selection mode.
package cn.aigestudio.datepicker.b;

public enum a {
    SINGLE, MULTIPLE, NONE
}
