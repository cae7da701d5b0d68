/*
 * Holds one tag-length-value item with a 16-bit tag and converts it to and from bytes laid out as
 * two tag bytes (high byte first), a length field, then the value. The length field is one byte
 * for lengths 0 to 0x7F. Longer lengths use a prefix byte 0x80|n followed by n big-endian length
 * bytes. Len2Asc writes this field, and CountOfAsc and Asc2Len read it. ToTLV parses one item out
 * of a buffer and ToBuffer writes one back, while the static byte helpers at the end split and
 * assemble tags and lengths.
 */
package com.landicorp.mpos.updata;

public class TLV implements Cloneable{
	/**
	 * tag类型
	 */
	public short tag;
	/**
	 * value的字节数(int长度大小)
	 */
	public int len;
	/**
	 * value值
	 */
	public byte[] value;
	
	public TLV(){
		tag = 0;
		len = 0;
		value = null;
	}
	
	public TLV(short tg, int length, byte[] val){
		init(this, tg, length, val);
	}
	
	public TLV(TLV other){
		init(this, other.tag, other.len, other.value);
	}

	/**
	 * Copies val into a fresh array so the object never shares the caller's buffer; when val is
	 * null the value field keeps what it already held, which is null for a newly constructed
	 * object.
	 */
	protected void init(TLV tlv, short tg, int length, byte[] val){
		tlv.tag = tg;
		tlv.len = length;
		if( val != null ){
			tlv.value = new byte[val.length];
			System.arraycopy(val, 0, tlv.value, 0, val.length);
		}
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone copies only the array reference, so init below replaces it with a separate
		// copy and the clone can be changed without touching this object.
		TLV tlv = (TLV)super.clone();
		init(tlv, this.tag, this.len, this.value);
		return tlv;
	}
	
//	**************************************************************************
	/**
	 * @brief Length符 值为0xxx xxxxb 取值范围为0x00~0x7f
	 */
	public static int CountOfAsc( byte[] pbsSrc, int iOffset, int iOffsetEnd)
	{
		int iRtn = 0; //函数返回值 

		// Size of the whole length field, prefix included: a first byte of 0x82 gives 3, any byte
		// below 0x80 gives 1; iOffsetEnd is not consulted.
		iRtn = (pbsSrc[iOffset] & 0x80) != 0 ? ( (pbsSrc[iOffset] & 0x7F) + 1) : 1;

		return iRtn;
	}
	
	public static int Asc2Len( byte[] pbsSrc, int iOffset, int iOffsetEnd)
	{
		int iCount = 0; //需要的ASC字节数
		int i;
		int iSumOfLen = 0;  //Length值之总和
		double dTemp;

		//检查数据
		if( ( pbsSrc == null ) || ( iOffsetEnd == 0 ) )
		{
			return 0;	//报数据错
		}

		//不为多字节,长度为0~0x7f
		if( ( pbsSrc[iOffset] & 0x80 ) == 0 )
		{
			// High bit clear, so the byte itself is the length, 0 to 127.
			iSumOfLen = pbsSrc[iOffset];
			return iSumOfLen;
		}

		// 多字节 
		iCount = (pbsSrc[iOffset] & 0x7F) + 1;

		// iOffsetEnd is the number of bytes available from iOffset; a field longer than that
		// yields 0, the same result as a real zero length.
		if( iOffsetEnd < iCount )
		{
			return 0;	//报数据错,长度不够
		}

		//计算得到长度
		for ( i = iCount - 1; i > 0; i-- )
		{
			// Bytes after the prefix are big-endian: for 82 01 2C, iCount is 3, i=2 adds 0x2C
			// times 1 and i=1 adds 0x01 times 256, giving 300.
			dTemp = iCount - i - 1;
			dTemp = Math.pow( 16*16, dTemp );
			iSumOfLen += (int)((pbsSrc[ i + iOffset] & 0xFF) * dTemp);
		}

		return iSumOfLen;
	}
	//长度到ASC码转换
	public static byte[] Len2Asc( int iLength )
	{
		int i = 0;
		int iNum = 0;
		int iCount = 0;
		byte[] pbsDst;
		byte[] pbsDstCopy;

		//按照所用的Asc位数开辟内存空间
		if( iLength >= 0x80 )
		{
			// Counts base-256 digits plus one prefix byte: 300 needs two digit bytes, so iCount
			// ends at 3.
			iCount = 1;
			i = iLength;
			do
			{
				i = i/(16*16);
				iCount++;
			}while(i != 0);
		}
		else
		{
			iCount = 1;
		}
		pbsDst = new byte[iCount];

		//填充pbsDst
		if( iCount > 1 )
		{
			// Prefix carries the digit count; digits are written from the last byte backwards,
			// least significant first, so 300 becomes 82 01 2C, which Asc2Len reads back as 300.
			pbsDst[0] = (byte) (0x80 | (iCount-1));
			for( i = iCount-1; i > 0; i-- )
			{
				iNum = iLength%(16*16);
				pbsDst[i] = (byte)iNum;
				iLength = iLength/(16*16);
			}

		}
		else
		{
			pbsDst[0] = (byte)iLength;
		}
		
		pbsDstCopy = new byte[iCount];
		System.arraycopy(pbsDst, 0, pbsDstCopy, 0, iCount);
		return pbsDstCopy;
	}
//	**************************************************************************

	public static int ToTLV(byte[] pbsSrc, int offset, int iOffsetEnd, TLV tlv){
		// iOffsetEnd is the count of bytes available at offset, not an end index. Returns the
		// bytes consumed (2 + length-field size + value length), or 0 when any check fails, and
		// fills tlv only on success. Example: DF 42 04 00 00 10 00 gives tag 0xDF42, len 4 and
		// returns 7.
		int iRet = 0;//TLV的数据长度
		short sTag = 0;//tag
		int len = 0;//value的字节数
		int lenLen = 0;//表示value字节数所占的字节数
		if((pbsSrc == null) || (iOffsetEnd == 0) || tlv == null){
			return 0;//	报数据错 
		}
		
		//最少tlv长度为3
		if( iOffsetEnd < 3 )
		{
			return 0;//	报数据错
		}

		//数据范围不能超出缓冲区
		if( offset < 0 || offset > pbsSrc.length - iOffsetEnd )
		{
			return 0;//	报数据错
		}

		//求tag
		sTag = MAKEWORD( pbsSrc[offset + 1], pbsSrc[ offset ] );		
		// Offset and remaining count move together past the tag so Asc2Len and the bounds checks
		// see only the bytes after it.
		offset += 2;
		iOffsetEnd -= 2;
		//求length
		len = Asc2Len( pbsSrc, offset, iOffsetEnd );
		//获取表示value字节数字节数的长度
		lenLen = CountOfAsc(pbsSrc, offset, iOffsetEnd);
		//获取value的实际字节数据
		offset += lenLen;
		
		//TLV总长度不能超过数据长度
		if( len < 0 || (long)lenLen + (long)len > (long)iOffsetEnd )
		{
			return 0;	//报数据错
		}
		// The long casts in the check above keep a very large decoded length from wrapping the sum
		// before it is compared.
		iRet = 2 + lenLen + len;
		if( iRet > iOffsetEnd + 2 )
		{
			return 0;	//报数据错
		}

		tlv.tag = sTag;
		tlv.len = len;
		// The value is copied out, so the source buffer can be reused after parsing.
		tlv.value = new byte[tlv.len];
		System.arraycopy(pbsSrc, offset, tlv.value, 0, tlv.len);
		return iRet;
	}
	
	/**
	 * Writes tag high byte, tag low byte, Len2Asc(len), then the value. The array is sized from
	 * len but value.length bytes are copied, so value must be non-null and its length must equal
	 * len.
	 */
	byte[] ToBuffer(){
		int iLengthValue = len;
		byte[] pbsOut;// 字节数据表示,第一个字节表示tag的高八位,第二个字节表示tag的低八位,value字节表示后面的字节数,value表示实际的数据
		byte[] lengthValue;//表示value字节数的单独字节
		lengthValue = Len2Asc(iLengthValue);// 得到表示value字节数的字节数据
		pbsOut = new byte[2 + lengthValue.length + iLengthValue];//按照数据的长度开辟空间
		pbsOut[0] = HIBYTE(this.tag);
		pbsOut[1] = LOBYTE(this.tag);
		System.arraycopy(lengthValue, 0, pbsOut, 2, lengthValue.length);
		System.arraycopy(this.value, 0, pbsOut, 2 + lengthValue.length, this.value.length);
		return pbsOut;
	}
	
//	**************************************************************************
	public static byte HIBYTE(short w){
		return (byte)((w >> 8)&0xFF);
	}
	
	public static byte LOBYTE(short w){
		return (byte)(w&0xFF);
	}
	
	/**
	 * Puts h in the upper 16 bits and l in the lower 16: l=0x1000, h=0x0001 gives 0x00011000.
	 */
	public static int MAKELONG(short l,short h){
		return ((l&0xFFFF) | ((h << 16)&0xFFFF0000));
	}
	
	/**
	 * Builds a 16-bit word with h as the high byte, masking both so negative bytes do not
	 * sign-extend: l=0x42, h=0xDF gives 0xDF42.
	 */
	public static short MAKEWORD(byte l,byte h){
		return (short)((l&0x00FF) | ((h << 8)&0xFF00));
	}

}
