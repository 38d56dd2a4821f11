/*
 * Serializable record mapped to TB_SLEEP_DETAIL, holding only an unannotated email field.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Table;

import java.io.Serializable;

@Table(name = "TB_SLEEP_DETAIL")
public class SleepDetial implements Serializable{
	private static final long serialVersionUID = 1L;
	private String email;

}
