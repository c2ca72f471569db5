package neoe.textfrog.todo;

// functional ,or ref closure
// function ref/call
// multiman 
// single-thread-controlled never mind
// modules ,inject
// class parent-child ref
// class property refprop
// class oop 
// exceptions throws/try/catch 
// full #trace @trace
// no observe no api
// GAME: A* ,GUI
// SPEC support

//dependency injection
public class Todo {
}
