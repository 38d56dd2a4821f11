package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

/**
 * Row of the table of chat messages that could not be sent.
 */
@Table(name = "TB_HX_MESSAGE_FAIL")
public class HXMessageFailEntity {

	/**
	 * ID is assigned by the database on insert.
	 */
	@Id(generator = "AUTOINCREMENT")
	@Column(name = "ID", type = "INTEGER")
	private int id;
	@Column(name = "UID", type = "INTEGER")
	private long uid;
	/**
	 * FUID is the friend the message was meant for.
	 */
	@Column(name = "FUID", type = "INTEGER")
	private long fuid;
	@Column(name = "CONTENT", type = "TEXT")
	private String content;

}
