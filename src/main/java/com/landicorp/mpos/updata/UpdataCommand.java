/*
 * Builds firmware update command frames and decodes the device's replies. Each command has header
 * bytes 0xFF and 0xA0, then P1 and P2, a two-byte big-endian data length, the TLV data from
 * m_tlvCMDParser, and a trailing 0x00. A session first sends the launch command with the whole
 * image's size and CRC32. It then sends transfer commands whose position m_firmwarePos advances
 * through the image. After each reply, RES_Parse stores the status word and any TLVs for the RES_
 * accessors. The CRC32 uses the reflected polynomial 0xEDB88320 with a 256-entry lookup table.
 */
package com.landicorp.mpos.updata;

/**
 * 此类用于处理执行命令和解析返回数据
 * 
 */
public class UpdataCommand {
	private static final String LOG_TAG = "UpdataCommand_0";
	/**
	 * 常量
	 */
	public short RES_CODE_SUCCESS = (short) 0x9000;			//返回成功状态码
	
	/**
	 * Reused for every command: each CMD_ builder empties it before adding its items, so it holds
	 * only the latest command's TLVs.
	 */
	protected TLVParser m_tlvCMDParser;
	/**
	 * TLV包解析器
	 */
    protected TLVParser m_tlvRESParser;							
    /**
     * 错误码
     */
	protected short m_errorCode;							
    /**
     * 固件数据
     */
	protected byte[] m_firmwareReference;					
	/**
	 * 数据偏移位置
	 */
	protected int m_firmwarePos;							

	public UpdataCommand(){
		m_tlvCMDParser = new TLVParser();
	    m_tlvRESParser = new TLVParser();
	    m_firmwareReference = null;
	    m_firmwarePos = 0;
	    init_table();
	}

	/**
	 * Keeps the caller's array by reference; the no-argument constructor leaves it null, and the
	 * firmware-based CMD_ methods need this constructor.
	 */
	public UpdataCommand(byte[] bsaFirmware){
		m_tlvCMDParser = new TLVParser();
	    m_tlvRESParser = new TLVParser();
	    m_firmwareReference = bsaFirmware;
	    m_firmwarePos = 0;
	    
	    init_table();
	}
	

	protected int[] CRC32 = new int[256];
	/**
	 * Starts false although both constructors already fill the table, so the first TA_uiCalCRC32
	 * call builds it once more before setting the flag.
	 */
	protected boolean init = false;
	/**
	 * Each entry is its byte index run through eight shift-and-xor steps; masking with 0x7FFFFFFF
	 * after the signed shift makes it behave as an unsigned shift.
	 */
	protected void init_table(){
		int POLY32 =    0xEDB88320;
		int j;
		int crc;
		
		int i = 0;
		while(i < 256){
			crc = i;
			j = 0;
			while(j < 8){
				if((crc & 0x01) != 0){
					crc = (crc >> 1)&0x7FFFFFFF;
					crc ^= POLY32;
				}
				else{
					crc = (crc >> 1)&0x7FFFFFFF;
				}
				++j;
			}
			CRC32[i] = crc;
			++i;
		}
	}
	
//	***************************************************************************
	/**
	 * 函数功能：	计算CRC32
	 * @param iLastValue	以前累计的值,第一次计算时为0xFFFFFFFF
	 * @param bsSrc			要计算的字节数据,不是字节数据的末尾
	 * @param iLen			bsSrc需计算的长度。
	 * @return				CRC32校验值
	 */
	protected int TA_uiCalCRC32(int iLastValue,byte[] bsSrc, int iOffset, int iLen){	
		int i;
		int uiLastFlag;
		int tem1;
		
		i = 0;
		// A start value other than 0xFFFFFFFF is taken as the result of an earlier call and
		// inverted back, so chained calls continue one running CRC; 0xFFFFFFFF starts a fresh one.
		uiLastFlag = (iLastValue != 0xFFFFFFFF ? 1 : 0);
		
		iLastValue ^= (uiLastFlag != 0 ? 0xFFFFFFFF : 0);
		
		if(!init){
			init_table();
			init = true;
		}
		i = 0;
		while (i < iLen){
			iLastValue ^= (bsSrc[iOffset + i]&0x00FF);
			// Table step: the next byte has been folded into the low 8 bits, then the value shifts
			// right by 8 (unsigned-style) and is xored with the entry indexed by those low bits.
			tem1 = (((iLastValue >> 8)&0x00FFFFFF))^CRC32[(iLastValue&0x000000FF)];
			iLastValue = tem1&0xFFFFFFFF;
			++i;
		}
		
		// The final inversion makes a fresh call give the common CRC-32 result, for example
		// 0xCBF43926 for the ASCII bytes 123456789.
		return ~iLastValue;
	}
	/**
	 * 函数功能：	计算CRC
	 * 函数参数：	pbsSrc ，	输入--要计算的字节数据,不是字节数据的末尾
	 * 			iCount 	，	输入--pbsSrc需计算的长度。
	 * @return		CRC
	 */
	public int CalcCRC32(byte[] pbsSrc, int iOffset, int iCount){	
		int uiCRC;
		int iInitLastValue = 0xFFFFFFFF;
		uiCRC = TA_uiCalCRC32(iInitLastValue, pbsSrc, iOffset, iCount);
		return uiCRC;
	}

	/**
	 * 启动升级命令
	 * 
	 * 命令数据内容： 
	 * 
	 * ***************************************************************************
	 * -----------------|-----------|--------
	 * CLA: 	0xFF
	 * INS: 	0xA0
	 * P1: 		0
	 * P2: 		0
	 * Data：
	 *  |-----------|--------|-----------------------------------
	 * Tag              Len               Data
	 * DF40               	此域是固件的字节数，4字节，大端模式
	 * |-----------|--------|-----------------------------------
	 * Tag              Len               Data         
	 * DF41               	此域是固件的CRC32校验码，4字节，大端模式	
	 * Le :      00        
	 * 
	 * ***************************************************************************
	 *  
	 * @param iLength 固件的字节数
	 * @param iCRC 固件的CRC32校验码
	 * @return 命令字节数据
	 */
    public byte[] CMD_LaunchUpdata(int iLength, int iCRC){
    	// Length and CRC are each encoded as four big-endian bytes, under tags 0xDF40 and 0xDF41.
    	byte[] cmdDatas;
    	m_tlvCMDParser.EmptyTLVs();
    	byte[] buffer = new byte[4];
    	buffer[0] = (byte)((iLength >> 24)&0xFF);
    	buffer[1] = (byte)((iLength >> 16)&0xFF);
    	buffer[2] = (byte)((iLength >> 8)&0xFF);
    	buffer[3] = (byte)(iLength&0xFF);
    	TLV tlv = null;
    	tlv = new TLV((short) 0xDF40, buffer.length, buffer);
    	
    	buffer = new byte[4];
    	buffer[0] = (byte)((iCRC >> 24)&0xFF);
    	buffer[1] = (byte)((iCRC >> 16)&0xFF);
    	buffer[2] = (byte)((iCRC >> 8)&0xFF);
    	buffer[3] = (byte)(iCRC&0xFF);

    	TLV tlv1 = new TLV((short) 0xDF41, buffer.length, buffer);

        m_tlvCMDParser.AddTLV(tlv);
        m_tlvCMDParser.AddTLV(tlv1);

    	buffer = m_tlvCMDParser.ToBuffer();
    	// Seven bytes surround the TLV data: four header bytes, two length bytes and the trailing
    	// 0x00. Each item here is 2+1+4 bytes, so the data is 14 bytes and the command is 21.
    	cmdDatas = new byte[6 + 1 + buffer.length];
    	cmdDatas[0] = (byte)0xFF;
    	cmdDatas[1] = (byte)0xA0;
    	cmdDatas[2] = (byte)0x00;
    	cmdDatas[3] = (byte)0x00;
    	// Only the low 16 bits of the data length fit in these two bytes.
    	cmdDatas[4] = (byte)((buffer.length >> 8)&0xFF);
    	cmdDatas[5] = (byte)(buffer.length&0xFF);
    	System.arraycopy(buffer, 0, cmdDatas, 6, buffer.length);
    	cmdDatas[6 + buffer.length] = (byte)(0x00);
    	return cmdDatas;
    }
    
    /**
     * 传输数据命令
	 * 命令报文数据内容：
	 * 
	 * ***************************************************************************
	 * --------------|--------|---------------
	 * CLA: 	   0xFF
	 * INS: 	   0xA0
	 * P1: 	   1
	 * P2: 		   1 = 最后一帧, 0 = 非最后一帧
	 * Data：     
    	|-----------|--------|----------------------------------------------
		Tag               Len                 Data         
		DF43                      固件数据
		|-----------|--------|----------------------------------------------
		Tag             Len                Data       
		DF44              Tag域是固件内容的起始地址，4字节大端模式
		|-----------|--------|----------------------------------------------
		Tag             Len                Data          
		DF41             Tag域是固件内容的CRC32校验值，4字节大端模式
		
		Le :      00 
	 * 
	 * ***************************************************************************
	 * @param pbsSrc 固件字节数据
	 * @param iOffsetEnd 本帧数据在pbsSrc中的偏移量
	 * @param iLength 本帧数据长度
	 * @param iStartAdd 本帧数据的起始地址
	 * @param bLastFrame 指定此次是否是最后一帧
	 * @return 命令字节数据
	 */
    public byte[] CMD_TransferData(byte[] pbsSrc, int iOffsetEnd, int iLength, int iStartAdd, boolean bLastFrame){
    	// iOffsetEnd is the frame's start offset in pbsSrc. The frame bytes go under 0xDF43,
    	// iStartAdd under 0xDF44 and the frame's CRC32 under 0xDF41. A 4096-byte frame gets length
    	// field 82 10 00, making 4101 + 7 + 7 = 4115 data bytes and a 4122-byte command.
    	byte[] cmdDatas;
    	m_tlvCMDParser.EmptyTLVs();
    	byte[] buffer = new byte[iLength];
    	System.arraycopy(pbsSrc, iOffsetEnd, buffer, 0, iLength);
    	TLV tlv = new TLV((short) 0xDF43, iLength, buffer);
    	
    	buffer = new byte[4];
    	buffer[0] = (byte)((iStartAdd >> 24)&0xFF);
    	buffer[1] = (byte)((iStartAdd >> 16)&0xFF);
    	buffer[2] = (byte)((iStartAdd >> 8)&0xFF);
    	buffer[3] = (byte)(iStartAdd&0xFF);
    	TLV tlv1 = new TLV((short) 0xDF44, buffer.length, buffer);

    	// The CRC covers this frame only and is not chained with earlier frames.
    	int iCrcNumber =  CalcCRC32(pbsSrc, iOffsetEnd, iLength);
    	buffer = new byte[4];
    	buffer[0] = (byte)((iCrcNumber >> 24)&0xFF);
    	buffer[1] = (byte)((iCrcNumber >> 16)&0xFF);
    	buffer[2] = (byte)((iCrcNumber >> 8)&0xFF);
    	buffer[3] = (byte)(iCrcNumber&0xFF);
    	TLV tlv2 = new TLV((short) 0xDF41, buffer.length, buffer);

        m_tlvCMDParser.AddTLV(tlv);
        m_tlvCMDParser.AddTLV(tlv1);
        m_tlvCMDParser.AddTLV(tlv2);

    	buffer = m_tlvCMDParser.ToBuffer();
    	cmdDatas = new byte[6 + 1 + buffer.length];
    	cmdDatas[0] = (byte)0xFF;
    	cmdDatas[1] = (byte)0xA0;
    	cmdDatas[2] = (byte)0x01;
    	// P1 of 1 marks a data frame, and P2 is 1 only on the last one.
    	cmdDatas[3] = (byte)(bLastFrame ? 1 : 0);
    	cmdDatas[4] = (byte)((buffer.length >> 8)&0xFF);
    	cmdDatas[5] = (byte)(buffer.length&0xFF);
    	System.arraycopy(buffer, 0, cmdDatas, 6, buffer.length);
    	cmdDatas[6 + buffer.length] = (byte)(0x00);
    	return cmdDatas;
    }
 
    /**
     * 根据整个固件生成启动升级命令
	 * @return 命令字节数据
     */
    public byte[] CMD_LaunchUpdata(){
    	// CRC over the whole held image; if the object was built without firmware, reading the
    	// length throws NullPointerException.
    	int iCRCValue = CalcCRC32(m_firmwareReference, 0, m_firmwareReference.length);
    	return CMD_LaunchUpdata(m_firmwareReference.length, iCRCValue);
    }
    
    /**
     * 从当前偏移位置生成下一帧传输数据命令，最后一帧后偏移位置归零
     * @return 命令字节数据
     */
    public byte[] CMD_TransferData(int iMaxFrame){
    	// Frame size is the smaller of iMaxFrame and what remains: a 10000-byte image with
    	// iMaxFrame 4096 gives frames of 4096, 4096 and 1808, the third flagged last.
    	int iSize = (m_firmwareReference.length - m_firmwarePos > iMaxFrame) ? iMaxFrame : (m_firmwareReference.length - m_firmwarePos);
    	boolean bLastFrame = (m_firmwareReference.length - m_firmwarePos > iMaxFrame) ? false : true;
    	// The image offset doubles as the start address sent under 0xDF44.
    	byte[] command = CMD_TransferData(m_firmwareReference, m_firmwarePos, iSize, m_firmwarePos, bLastFrame);
    	m_firmwarePos += iSize;
    	// Resetting after the last frame lets the next call start again at offset 0.
    	if(bLastFrame){
    		m_firmwarePos = 0;
    	}
    	return command;
    }
    
    /**
     * 重置函数
     */
    public void CMD_Reset(){
    	m_firmwarePos = 0;
    }
    
//	*****************************************************************************************
    /**
     * 函数功能：解析
	 * @param pbsSrc	输入--响应字节数据
	 * @param iOffsetEnd		输入--字节数据偏移量
	 * @param iLength		输入--字节数据长度
	 * @return	TRUE 解析成功  FALSE  解析失败。
     */
	public boolean RES_Parse(byte[] pbsSrc, int iOffsetEnd, int iLength){
		int iOffsetEndTotal = iOffsetEnd;
		int iSysResponseDataLen = iLength;
		int iTLVLen = 0;
		int i;

		//最少应该有错误码
		if( iSysResponseDataLen < 2 )
		{
			return false;
		}

		// The reply's last two bytes are the status word, high byte first, so 90 00 gives 0x9000;
		// the bytes before it are TLVs.
		iOffsetEndTotal += iSysResponseDataLen - 2;
		m_errorCode = TLV.MAKEWORD(pbsSrc[iOffsetEndTotal + 1], pbsSrc[iOffsetEndTotal]);

		// A non-success status still returns true because parsing worked; callers check
		// RES_IsSuccess separately, and the TLV map keeps the previous reply's items.
		if( false == RES_IsSuccess() )
		{
			return true;
		}

		m_tlvRESParser.EmptyTLVs();
		
		iTLVLen = iSysResponseDataLen  - 2;
		// A reply made of only the status word is valid and leaves the map empty.
		if( iTLVLen > 0 )
		{
			// Fails only when not even the first TLV parses; items after a later parse failure are
			// dropped without changing the result.
			i = m_tlvRESParser.AddTLV( pbsSrc, iOffsetEnd, iTLVLen);

			if( i <= 0 )
			{
				return false;
			}
		}
		return true;
	}

	
	
	/**
	 * 函数功能：是否成功
	 * @return
	 */
	public boolean RES_IsSuccess(){
		return (m_errorCode == RES_CODE_SUCCESS) ? true : false;
	}
	
	/**
	 * 函数功能：错误码
	 * @return
	 */
	public short RES_ErrorCode(){
		return m_errorCode;
	}
	
	/**
	 * 函数功能：响应中TLV的数量
	 * @return
	 */
	public int RES_GetTLVCount(){
		return m_tlvRESParser.TLVsCount();
	}
	
	/**
	 * 函数功能：根据标签获取响应中的TLV
	 * @param tag	标签
	 * @return
	 */
	public TLV RES_GetTLV(short tag){
		return m_tlvRESParser.GetTLV(tag);
	}
}
