// Java 5 source to an AST, for LocalizerParser (ANTLR 2; generated at build time).
//
// LocalizerParser compares node types with METHOD_CALL (27), EXPR (28) and ELIST (34), so the
// imaginary tokens below stand in this order, the first of them being type 4. It walks:
//   a method call    METHOD_CALL "(" -> callee (IDENT, or DOT with the two parts), ELIST
//   an argument list ELIST -> one EXPR per argument, EXPR -> the expression's root
//   an operator      the operator, with its operands as children ("+" -> left, right)
//   new T(args)      "new" -> type, ELIST (type arguments are dropped)
// Literals keep their quotes and escapes.

header {
package com.talriro.utility.parser5;
}

class JavaRecognizer extends Parser;
options {
	k = 2;
	exportVocab = Java;
	buildAST = true;
	defaultErrorHandler = false;
}

tokens {
	BLOCK; MODIFIERS; OBJBLOCK; SLIST; CTOR_DEF; METHOD_DEF; VARIABLE_DEF;
	INSTANCE_INIT; STATIC_INIT; TYPE; CLASS_DEF; INTERFACE_DEF;
	PACKAGE_DEF; ARRAY_DECLARATOR; EXTENDS_CLAUSE; IMPLEMENTS_CLAUSE;
	PARAMETERS; PARAMETER_DEF; LABELED_STAT; TYPECAST; INDEX_OP;
	POST_INC; POST_DEC; METHOD_CALL; EXPR; ARRAY_INIT;
	IMPORT; UNARY_MINUS; UNARY_PLUS; CASE_GROUP; ELIST;
	ENUM_DEF; ENUM_CONSTANT_DEF; ANNOTATION_DEF; ANNOTATION;
	TYPE_PARAMETERS; FOR_EACH; NUM_FLOAT; ELLIPSIS;
}

// ---------------------------------------------------------------- compilation unit

compilationUnit
	:	( (annotations "package")=> packageDefinition )?
		( importDefinition )*
		( typeDefinition )*
		EOF!
	;

packageDefinition
	:	annotations p:"package"^ {#p.setType(PACKAGE_DEF);} identifier SEMI!
	;

importDefinition
	:	i:"import"^ {#i.setType(IMPORT);} ( "static" )? identifierStar SEMI!
	;

typeDefinition
	:	modifiers typeDeclaration
	|	SEMI!
	;

typeDeclaration
	:	classDefinition
	|	interfaceDefinition
	|	enumDefinition
	|	annotationTypeDefinition
	;

identifier
	:	IDENT ( DOT^ IDENT )*
	;

identifierStar
	:	IDENT ( DOT^ IDENT )* ( DOT^ STAR )?
	;

// ---------------------------------------------------------------- modifiers and annotations

modifiers
	:	( options {warnWhenFollowAmbig=false;} : modifier | annotation )*
		{#modifiers = #(#[MODIFIERS, "MODIFIERS"], #modifiers);}
	;

modifier
	:	"public" | "protected" | "private" | "static" | "abstract" | "final"
	|	"native" | "synchronized" | "transient" | "volatile" | "strictfp"
	;

annotations
	:	( annotation )*
	;

annotation
	:	a:AT^ {#a.setType(ANNOTATION);} identifier ( LPAREN! ( annotationArguments )? RPAREN! )?
	;

annotationArguments
	:	annotationMemberValuePair ( COMMA! annotationMemberValuePair )*
	|	annotationMemberValue
	;

annotationMemberValuePair
	:	IDENT ASSIGN^ annotationMemberValue
	;

annotationMemberValue
	:	annotation
	|	annotationMemberArrayInitializer
	|	conditionalExpression
	;

annotationMemberArrayInitializer
	:	lc:LCURLY^ {#lc.setType(ARRAY_INIT);}
		( annotationMemberValue ( options {greedy=true;} : COMMA! annotationMemberValue )* )?
		( COMMA! )?
		RCURLY!
	;

// ---------------------------------------------------------------- types

typeSpec
	:	( classOrInterfaceType | builtInType ) ( brackets )*
	;

brackets
	:	lb:LBRACK^ {#lb.setType(ARRAY_DECLARATOR);} RBRACK!
	;

classOrInterfaceType
	:	IDENT ( typeArguments )?
		( options {greedy=true;} : DOT^ IDENT ( typeArguments )? )*
	;

builtInType
	:	"void" | "boolean" | "byte" | "char" | "short" | "int" | "float" | "long" | "double"
	;

typeArguments
	:	LT! ( typeArgument ( COMMA! typeArgument )* )? GT!
	;

typeArgument
	:	QUESTION^ ( ( "extends" | "super" ) typeSpec )?
	|	typeSpec
	;

typeParameters
	:	LT! typeParameter ( COMMA! typeParameter )* GT!
		{#typeParameters = #(#[TYPE_PARAMETERS, "TYPE_PARAMETERS"], #typeParameters);}
	;

typeParameter
	:	IDENT ( "extends"^ classOrInterfaceType ( BAND! classOrInterfaceType )* )?
	;

declaredType
	:	typeSpec
		{#declaredType = #(#[TYPE, "TYPE"], #declaredType);}
	;

// ---------------------------------------------------------------- type declarations

classDefinition
	:	"class"! IDENT ( typeParameters )? ( superClassClause )? ( implementsClause )? classBlock
		{#classDefinition = #(#[CLASS_DEF, "CLASS_DEF"], #classDefinition);}
	;

interfaceDefinition
	:	"interface"! IDENT ( typeParameters )? ( interfaceExtends )? classBlock
		{#interfaceDefinition = #(#[INTERFACE_DEF, "INTERFACE_DEF"], #interfaceDefinition);}
	;

enumDefinition
	:	"enum"! IDENT ( implementsClause )? enumBlock
		{#enumDefinition = #(#[ENUM_DEF, "ENUM_DEF"], #enumDefinition);}
	;

annotationTypeDefinition
	:	AT! "interface"! IDENT classBlock
		{#annotationTypeDefinition = #(#[ANNOTATION_DEF, "ANNOTATION_DEF"], #annotationTypeDefinition);}
	;

superClassClause
	:	e:"extends"^ {#e.setType(EXTENDS_CLAUSE);} classOrInterfaceType
	;

interfaceExtends
	:	e:"extends"^ {#e.setType(EXTENDS_CLAUSE);} classOrInterfaceType ( COMMA! classOrInterfaceType )*
	;

implementsClause
	:	i:"implements"^ {#i.setType(IMPLEMENTS_CLAUSE);} classOrInterfaceType ( COMMA! classOrInterfaceType )*
	;

classBlock
	:	lc:LCURLY^ {#lc.setType(OBJBLOCK);} ( classField | SEMI! )* RCURLY!
	;

enumBlock
	:	lc:LCURLY^ {#lc.setType(OBJBLOCK);}
		( enumConstant ( options {greedy=true;} : COMMA! enumConstant )* )?
		( COMMA! )?
		( SEMI! ( classField | SEMI! )* )?
		RCURLY!
	;

enumConstant
	:	annotations IDENT ( LPAREN! argList RPAREN! )? ( classBlock )?
		{#enumConstant = #(#[ENUM_CONSTANT_DEF, "ENUM_CONSTANT_DEF"], #enumConstant);}
	;

classField
	:	( "static" LCURLY )=> s:"static"^ {#s.setType(STATIC_INIT);} compoundStatement
	|	compoundStatement
		{#classField = #(#[INSTANCE_INIT, "INSTANCE_INIT"], #classField);}
	|	modifiers
		(	typeDeclaration
		|	( typeParameters )?
			(	IDENT LPAREN! parameters RPAREN! ( throwsClause )? compoundStatement
				{#classField = #(#[CTOR_DEF, "CTOR_DEF"], #classField);}
			|	declaredType
				(	IDENT LPAREN! parameters RPAREN! ( brackets )* ( throwsClause )?
					( "default"! annotationMemberValue )?
					( compoundStatement | SEMI! )
					{#classField = #(#[METHOD_DEF, "METHOD_DEF"], #classField);}
				|	variableDeclarators SEMI!
					{#classField = #(#[VARIABLE_DEF, "VARIABLE_DEF"], #classField);}
				)
			)
		)
	;

throwsClause
	:	"throws"^ identifier ( COMMA! identifier )*
	;

parameters
	:	( parameterDeclaration ( COMMA! parameterDeclaration )* )?
		{#parameters = #(#[PARAMETERS, "PARAMETERS"], #parameters);}
	;

parameterDeclaration
	:	parameterModifiers declaredType ( ELLIPSIS )? IDENT ( brackets )*
		{#parameterDeclaration = #(#[PARAMETER_DEF, "PARAMETER_DEF"], #parameterDeclaration);}
	;

parameterModifiers
	:	( "final" | annotation )*
		{#parameterModifiers = #(#[MODIFIERS, "MODIFIERS"], #parameterModifiers);}
	;

variableDeclarators
	:	variableDeclarator ( COMMA! variableDeclarator )*
	;

variableDeclarator
	:	IDENT ( brackets )* ( ASSIGN^ initializer )?
	;

initializer
	:	expression
	|	arrayInitializer
	;

arrayInitializer
	:	lc:LCURLY^ {#lc.setType(ARRAY_INIT);}
		( initializer ( options {greedy=true;} : COMMA! initializer )* )?
		( COMMA! )?
		RCURLY!
	;

// ---------------------------------------------------------------- statements

compoundStatement
	:	lc:LCURLY^ {#lc.setType(SLIST);} ( blockStatement )* RCURLY!
	;

blockStatement
	:	( modifiers typeSpec IDENT )=> localVariableDeclaration SEMI!
	|	( modifiers ( "class" | "interface" | "enum" ) )=> modifiers typeDeclaration
	|	statement
	;

localVariableDeclaration
	:	modifiers declaredType variableDeclarators
		{#localVariableDeclaration = #(#[VARIABLE_DEF, "VARIABLE_DEF"], #localVariableDeclaration);}
	;

statement
	:	compoundStatement
	|	"if"^ LPAREN! expression RPAREN! statement
		( options {warnWhenFollowAmbig=false;} : "else"! statement )?
	|	"for"^ LPAREN!
		(	( parameterDeclaration COLON )=> parameterDeclaration COLON! expression
			{#statement = #(#[FOR_EACH, "FOR_EACH"], #statement);}
		|	forInit SEMI! ( expression )? SEMI! ( expressionList )?
		)
		RPAREN! statement
	|	"while"^ LPAREN! expression RPAREN! statement
	|	"do"^ statement "while"! LPAREN! expression RPAREN! SEMI!
	|	"break"^ ( IDENT )? SEMI!
	|	"continue"^ ( IDENT )? SEMI!
	|	"return"^ ( expression )? SEMI!
	|	"switch"^ LPAREN! expression RPAREN! LCURLY! ( casesGroup )* RCURLY!
	|	"throw"^ expression SEMI!
	|	"synchronized"^ LPAREN! expression RPAREN! compoundStatement
	|	"try"^ compoundStatement ( handler )* ( "finally"^ compoundStatement )?
	|	"assert"^ expression ( COLON! expression )? SEMI!
	|	IDENT l:COLON^ {#l.setType(LABELED_STAT);} statement
	|	expression SEMI!
	|	SEMI
	;

forInit
	:	( ( modifiers typeSpec IDENT )=> localVariableDeclaration | expressionList )?
	;

casesGroup
	:	( options {greedy=true;} : aCase )+ ( blockStatement )*
		{#casesGroup = #(#[CASE_GROUP, "CASE_GROUP"], #casesGroup);}
	;

aCase
	:	( "case"^ expression | "default" ) COLON!
	;

handler
	:	"catch"^ LPAREN! parameterDeclaration RPAREN! compoundStatement
	;

// ---------------------------------------------------------------- expressions

expression
	:	assignmentExpression
		{#expression = #(#[EXPR, "EXPR"], #expression);}
	;

expressionList
	:	expression ( COMMA! expression )*
		{#expressionList = #(#[ELIST, "ELIST"], #expressionList);}
	;

argList
	:	( expression ( COMMA! expression )* )?
		{#argList = #(#[ELIST, "ELIST"], #argList);}
	;

assignmentExpression
	:	conditionalExpression
		(	(	ASSIGN^ | PLUS_ASSIGN^ | MINUS_ASSIGN^ | STAR_ASSIGN^ | DIV_ASSIGN^ | MOD_ASSIGN^
			|	BAND_ASSIGN^ | BOR_ASSIGN^ | BXOR_ASSIGN^ | SL_ASSIGN^
			|	sr:GT^ GE! {#sr.setText(">>=");}
			|	bsr:GT^ GT! GE! {#bsr.setText(">>>=");}
			)
			assignmentExpression
		)?
	;

conditionalExpression
	:	logicalOrExpression ( QUESTION^ assignmentExpression COLON! conditionalExpression )?
	;

logicalOrExpression
	:	logicalAndExpression ( LOR^ logicalAndExpression )*
	;

logicalAndExpression
	:	inclusiveOrExpression ( LAND^ inclusiveOrExpression )*
	;

inclusiveOrExpression
	:	exclusiveOrExpression ( BOR^ exclusiveOrExpression )*
	;

exclusiveOrExpression
	:	andExpression ( BXOR^ andExpression )*
	;

andExpression
	:	equalityExpression ( BAND^ equalityExpression )*
	;

equalityExpression
	:	relationalExpression ( ( NOT_EQUAL^ | EQUAL^ ) relationalExpression )*
	;

relationalExpression
	:	shiftExpression
		(	( options {warnWhenFollowAmbig=false;} : ( LT^ | GT^ | LE^ | GE^ ) shiftExpression )*
		|	"instanceof"^ typeSpec
		)
	;

// The lexer gives ">" alone (type arguments close with it), so ">>" and ">>>" are read here.
shiftExpression
	:	additiveExpression
		(	options {warnWhenFollowAmbig=false;} :
			{ LA(1) == SL || LA(1) == GT && LA(2) == GT && LA(3) != GE }?
			(	SL^
			|	sr:GT^ GT! {#sr.setText(">>");} ( options {greedy=true;} : GT! {#sr.setText(">>>");} )?
			)
			additiveExpression
		)*
	;

additiveExpression
	:	multiplicativeExpression ( ( PLUS^ | MINUS^ ) multiplicativeExpression )*
	;

multiplicativeExpression
	:	unaryExpression ( ( STAR^ | DIV^ | MOD^ ) unaryExpression )*
	;

unaryExpression
	:	INC^ unaryExpression
	|	DEC^ unaryExpression
	|	m:MINUS^ {#m.setType(UNARY_MINUS);} unaryExpression
	|	p:PLUS^ {#p.setType(UNARY_PLUS);} unaryExpression
	|	unaryExpressionNotPlusMinus
	;

unaryExpressionNotPlusMinus
	:	BNOT^ unaryExpression
	|	LNOT^ unaryExpression
	|	( LPAREN builtInType ( brackets )* RPAREN )=>
		lp:LPAREN^ {#lp.setType(TYPECAST);} builtInType ( brackets )* RPAREN! unaryExpression
	|	( LPAREN classOrInterfaceType ( brackets )* RPAREN castOperandStart )=>
		lpc:LPAREN^ {#lpc.setType(TYPECAST);} classOrInterfaceType ( brackets )* RPAREN! unaryExpressionNotPlusMinus
	|	postfixExpression
	;

// The first token of an operand after "(Type)": what distinguishes a cast from "(a) + b".
castOperandStart
	:	IDENT | LPAREN | constant | "this" | "super" | "new" | "true" | "false" | "null"
	|	LNOT | BNOT | builtInType
	;

postfixExpression
	:	primaryExpression
		(	options {greedy=true;} :
			DOT^ ( typeArguments! )? ( IDENT | "this" | "super" | "class" | newExpression )
		|	lp:LPAREN^ {#lp.setType(METHOD_CALL);} argList RPAREN!
		|	( brackets )+ DOT^ "class"
		|	lb:LBRACK^ {#lb.setType(INDEX_OP);} expression RBRACK!
		)*
		(	options {greedy=true;} :
			in:INC^ {#in.setType(POST_INC);}
		|	de:DEC^ {#de.setType(POST_DEC);}
		)?
	;

primaryExpression
	:	IDENT
	|	constant
	|	"true"
	|	"false"
	|	"null"
	|	"this"
	|	"super"
	|	newExpression
	|	LPAREN! assignmentExpression RPAREN!
	|	builtInType ( brackets )* DOT^ "class"
	;

newExpression
	:	"new"^ ( typeArguments! )?
		(	builtInType newArrayDeclarator ( options {greedy=true;} : arrayInitializer )?
		|	creatorType
			(	LPAREN! argList RPAREN! ( options {greedy=true;} : classBlock )?
			|	newArrayDeclarator ( options {greedy=true;} : arrayInitializer )?
			)
		)
	;

creatorType
	:	IDENT ( typeArguments! )? ( DOT^ IDENT ( typeArguments! )? )*
	;

newArrayDeclarator
	:	(	options {greedy=true;} :
			lb:LBRACK^ {#lb.setType(ARRAY_DECLARATOR);} ( expression )? RBRACK!
		)+
	;

constant
	:	NUM_INT
	|	NUM_FLOAT
	|	CHAR_LITERAL
	|	STRING_LITERAL
	;

// ================================================================ lexer

class JavaLexer extends Lexer;
options {
	exportVocab = Java;
	testLiterals = false;
	k = 4;
	charVocabulary = '\u0003'..'\uFFFE';
}

QUESTION		: '?' ;
LPAREN			: '(' ;
RPAREN			: ')' ;
LBRACK			: '[' ;
RBRACK			: ']' ;
LCURLY			: '{' ;
RCURLY			: '}' ;
COLON			: ':' ;
COMMA			: ',' ;
SEMI			: ';' ;
AT				: '@' ;
ASSIGN			: '=' ;
EQUAL			: "==" ;
LNOT			: '!' ;
BNOT			: '~' ;
NOT_EQUAL		: "!=" ;
DIV				: '/' ;
DIV_ASSIGN		: "/=" ;
PLUS			: '+' ;
PLUS_ASSIGN		: "+=" ;
INC				: "++" ;
MINUS			: '-' ;
MINUS_ASSIGN	: "-=" ;
DEC				: "--" ;
STAR			: '*' ;
STAR_ASSIGN		: "*=" ;
MOD				: '%' ;
MOD_ASSIGN		: "%=" ;
GT				: '>' ;
GE				: ">=" ;
LT				: '<' ;
LE				: "<=" ;
SL				: "<<" ;
SL_ASSIGN		: "<<=" ;
BXOR			: '^' ;
BXOR_ASSIGN		: "^=" ;
BOR				: '|' ;
BOR_ASSIGN		: "|=" ;
LOR				: "||" ;
BAND			: '&' ;
BAND_ASSIGN		: "&=" ;
LAND			: "&&" ;

WS
	:	(	' '
		|	'\t'
		|	'\f'
		|	( options {generateAmbigWarnings=false;} : "\r\n" | '\r' | '\n' ) { newline(); }
		)+
		{ $setType(Token.SKIP); }
	;

SL_COMMENT
	:	"//" ( ~( '\n' | '\r' ) )*
		{ $setType(Token.SKIP); }
	;

ML_COMMENT
	:	"/*"
		(	options {generateAmbigWarnings=false;} :
			{ LA(2) != '/' }? '*'
		|	"\r\n" { newline(); }
		|	'\r' { newline(); }
		|	'\n' { newline(); }
		|	~( '*' | '\n' | '\r' )
		)*
		"*/"
		{ $setType(Token.SKIP); }
	;

CHAR_LITERAL
	:	'\'' ( ESC | ~( '\'' | '\n' | '\r' | '\\' ) ) '\''
	;

STRING_LITERAL
	:	'"' ( ESC | ~( '"' | '\\' | '\n' | '\r' ) )* '"'
	;

protected
ESC
	:	'\\'
		(	( 'u' )+ HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT
		|	'0'..'7' ( options {greedy=true;} : '0'..'7' )*
		|	~( 'u' | '0'..'7' )
		)
	;

protected
HEX_DIGIT
	:	'0'..'9' | 'A'..'F' | 'a'..'f'
	;

IDENT
	options {testLiterals=true;}
	:	( 'a'..'z' | 'A'..'Z' | '_' | '$' | '\u0080'..'\uFFFE' )
		( 'a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' | '\u0080'..'\uFFFE' )*
	;

// ".", "..." and numbers that start with a point
DOT
	:	'.'
		(	".." { $setType(ELLIPSIS); }
		|	DIGITS ( EXPONENT )? ( FLOAT_SUFFIX )? { $setType(NUM_FLOAT); }
		)?
	;

NUM_INT
	:	( '0' ( 'x' | 'X' ) )=> '0' ( 'x' | 'X' ) ( HEX_DIGIT )+ ( 'l' | 'L' )?
	|	DIGITS
		(	'.' ( DIGITS )? ( EXPONENT )? ( FLOAT_SUFFIX )? { $setType(NUM_FLOAT); }
		|	EXPONENT ( FLOAT_SUFFIX )? { $setType(NUM_FLOAT); }
		|	FLOAT_SUFFIX { $setType(NUM_FLOAT); }
		|	'l' | 'L'
		)?
	;

protected
DIGITS
	:	( options {greedy=true;} : '0'..'9' )+
	;

protected
EXPONENT
	:	( 'e' | 'E' ) ( '+' | '-' )? DIGITS
	;

protected
FLOAT_SUFFIX
	:	'f' | 'F' | 'd' | 'D'
	;
